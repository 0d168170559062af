/*
 * Holds the four values of a speed camera and gives them value semantics. The constructor rejects
 * a null id or type, and equals, hashCode and toString all use the same four fields. Because
 * equals accepts any SpeedCamera, two instances of different subclasses with equal fields compare
 * equal.
 */
package app.welrenix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class SpeedCameraData extends SpeedCamera {

    @NonNull
    private final String id;
    @NonNull
    private final SpeedCameraType2 type;
    private final int speedLimitKmH;
    private final float distanceMeters;

    SpeedCameraData(@NonNull String id,
                    @NonNull SpeedCameraType2 type,
                    int speedLimitKmH,
                    float distanceMeters) {
        // Throws NullPointerException with a field-specific message, since later equals and
        // hashCode calls dereference id and type without checks.
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (type == null) {
            throw new NullPointerException("Null type");
        }
        this.type = type;
        this.speedLimitKmH = speedLimitKmH;
        this.distanceMeters = distanceMeters;
    }

    @Override
    public float getDistanceMeters() {
        return distanceMeters;
    }

    @Override
    @NonNull
    public String getId() {
        return id;
    }

    @Override
    public int getSpeedLimitKmH() {
        return speedLimitKmH;
    }

    @Override
    @NonNull
    public SpeedCameraType2 getType() {
        return type;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) return true;
        // Reads the other side through its getters, so any SpeedCamera implementation can match.
        if (o instanceof SpeedCamera) {
            SpeedCamera that = (SpeedCamera) o;
            return id.equals(that.getId())
                    && type.equals(that.getType())
                    && speedLimitKmH == that.getSpeedLimitKmH()
                    && Float.floatToIntBits(distanceMeters) == Float.floatToIntBits(that.getDistanceMeters());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in turn, multiplies by 1000003 and then XORs in that
        // field's hash. Int overflow simply wraps.
        int h = 1;
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        h ^= speedLimitKmH;
        h *= 1000003;
        // Uses the same float bits as equals, so equal objects always hash alike.
        h ^= Float.floatToIntBits(distanceMeters);
        return h;
    }

    @Override
    public String toString() {
        return "SpeedCameraInfo{"
                + "id=" + id + ", "
                + "type=" + type + ", "
                + "speedLimitKmH=" + speedLimitKmH + ", "
                + "distanceMeters=" + distanceMeters
                + "}";
    }
}
