package text;

/**
 * Text shortening for labels with limited room.
 */
public final class TextFormatter {
    private static final String ELLIPSIS = "\u2026";

    private TextFormatter() {
    }

    /**
     * Returns the text unchanged when it has at most maxLength characters, otherwise its first
     * maxLength - 1 characters followed by an ellipsis.
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 1)) + ELLIPSIS;
    }
}
