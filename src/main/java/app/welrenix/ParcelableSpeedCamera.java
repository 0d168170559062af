/*
 * Makes a speed camera parcelable by writing its id, type name, speed limit and distance to a
 * Parcel, and rebuilding it from those values in that same order.
 */
package app.welrenix;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableSpeedCamera extends SpeedCameraData {

    public static final Parcelable.Creator<app.welrenix.ParcelableSpeedCamera> CREATOR = new Parcelable.Creator<app.welrenix.ParcelableSpeedCamera>() {
        @Override
        public ParcelableSpeedCamera createFromParcel(Parcel in) {
            // The reads must keep the order of writeToParcel. An unknown type name makes
            // Enum.valueOf throw IllegalArgumentException.
            return new ParcelableSpeedCamera(
                    in.readString(),
                    Enum.valueOf(SpeedCameraType2.class, in.readString()),
                    in.readInt(),
                    in.readFloat()
            );
        }

        @Override
        public ParcelableSpeedCamera[] newArray(int size) {
            return new ParcelableSpeedCamera[size];
        }
    };

    ParcelableSpeedCamera(String id, SpeedCameraType2 type, int speedLimitKmH, float distanceMeters) {
        super(id, type, speedLimitKmH, distanceMeters);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special contents such as file descriptors are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        // Writes the enum constant name, which createFromParcel turns back into the type.
        dest.writeString(getType().name());
        dest.writeInt(getSpeedLimitKmH());
        dest.writeFloat(getDistanceMeters());
    }
}
