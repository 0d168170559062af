package labels;

/**
 * Reads the sign code out of a recognizer label. A speed-limit sign is labelled
 * "speed_limit_&lt;N&gt;", where N is the number printed on the sign, so "speed_limit_50" gives 50.
 * Every other label is not a speed-limit sign and gives 0.
 */
public abstract class LabelParser {

    private static final String SPEED_LIMIT_PREFIX = "speed_limit_";

    /**
     * Returns the number on the sign, or 0 for a null label, another sign or a malformed number.
     */
    public static int parseCode(String label) {
        if (label == null || !label.startsWith(SPEED_LIMIT_PREFIX)) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(label.substring(SPEED_LIMIT_PREFIX.length())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
