/*
 * Styleable attribute array for OverlayTextView, plus the index of each attribute within it.
 */
package calverel.core;

public abstract class StyleableResources {
    public static int[] OverlayTextView = {16842901, 16842904, 16843087, 2130969000, 2130969004};
    public static int OverlayTextView_android_text = 2;
    public static int OverlayTextView_android_textColor = 1;
    /**
     * Left uninitialized, so it defaults to 0, the first entry of the array.
     */
    public static int OverlayTextView_android_textSize;
    public static int OverlayTextView_drawable = 3;
    public static int OverlayTextView_drawablePadding = 4;
}
