package converters;

/**
 * Byte counts kept as floats (the form the slider settings store).
 */
public class LongConverter {
    public float format(long value) {
        return (float) value;
    }

    /** The fallback for a stored value that is no byte count (negative, infinite or NaN). */
    public long parse(float stored, long fallback) {
        if (Float.isNaN(stored) || Float.isInfinite(stored) || stored < 0) {
            return fallback;
        }
        return (long) stored;
    }
}
