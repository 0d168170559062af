package converters;

/**
 * Whole-number settings kept as strings (the form list settings store).
 */
public class IntegerConverter {
    public String format(int value) {
        return String.valueOf(value);
    }

    /** The fallback for an empty or non-numeric string. */
    public int parse(String stored, int fallback) {
        if (stored == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(stored.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
