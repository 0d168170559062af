/*
 * Carries a single immutable flag as a Parcelable so that it can be put in a Bundle. writeToParcel
 * and CREATOR must read and write the same fields in the same order.
 */
package state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether CaptureService has the ADAS features running. Sent to clients in a Bundle.
 */
public final class AdasState implements Parcelable {
    private final boolean enabled;

    private AdasState(boolean enabled) {
        this.enabled = enabled;
    }

    public static AdasState of(boolean enabled) {
        return new AdasState(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "AdasState{enabled=" + enabled + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as 1 or 0, and createFromParcel reads any nonzero int as true.
        dest.writeInt(enabled ? 1 : 0);
    }

    /**
     * Parcelable needs a public static field with exactly this name, which is used to rebuild
     * instances from a Parcel.
     */
    public static final Creator<AdasState> CREATOR = new Creator<AdasState>() {
        @Override
        public AdasState createFromParcel(Parcel in) {
            return new AdasState(in.readInt() != 0);
        }

        @Override
        public AdasState[] newArray(int size) {
            return new AdasState[size];
        }
    };
}
