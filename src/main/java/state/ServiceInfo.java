package state;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What CaptureService reports about itself in its service-info message: whether the SDK is
 * ready, the video sizes the camera offers, the sign sets the detector knows and whether a
 * snapshot is being processed. It travels in a Bundle, so it is Parcelable; Size is not, so each
 * size is written as its width and height.
 */
public final class ServiceInfo implements Parcelable {
    private final boolean ready;
    private final List<Size> supportedSizes;
    private final List<String> signSets;
    private final boolean processing;

    private ServiceInfo(boolean ready, List<Size> supportedSizes, List<String> signSets, boolean processing) {
        this.ready = ready;
        this.supportedSizes = Collections.unmodifiableList(new ArrayList<>(supportedSizes));
        this.signSets = Collections.unmodifiableList(new ArrayList<>(signSets));
        this.processing = processing;
    }

    public static ServiceInfo of(boolean ready, List<Size> supportedSizes, List<String> signSets, boolean processing) {
        return new ServiceInfo(ready, supportedSizes, signSets, processing);
    }

    /**
     * The state before the service has reported anything: not ready, nothing supported.
     */
    public static ServiceInfo defaults() {
        return new ServiceInfo(false, Collections.emptyList(), Collections.emptyList(), false);
    }

    /**
     * True once the SDK inside the service is initialized.
     */
    public boolean isReady() {
        return ready;
    }

    public List<Size> getSupportedSizes() {
        return supportedSizes;
    }

    public List<String> getSignSets() {
        return signSets;
    }

    /**
     * True while a snapshot is being taken and saved.
     */
    public boolean isProcessing() {
        return processing;
    }

    @Override
    public String toString() {
        return "ServiceInfo{ready=" + ready + ", supportedSizes=" + supportedSizes
                + ", signSets=" + signSets + ", processing=" + processing + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ready ? 1 : 0);
        dest.writeInt(supportedSizes.size());
        for (Size size : supportedSizes) {
            dest.writeInt(size.getWidth());
            dest.writeInt(size.getHeight());
        }
        dest.writeStringList(signSets);
        dest.writeInt(processing ? 1 : 0);
    }

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            boolean ready = in.readInt() != 0;
            int count = in.readInt();
            List<Size> sizes = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int width = in.readInt();
                int height = in.readInt();
                sizes.add(new Size(width, height));
            }
            List<String> signSets = new ArrayList<>();
            in.readStringList(signSets);
            boolean processing = in.readInt() != 0;
            return new ServiceInfo(ready, sizes, signSets, processing);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };
}
