/*
 * Holds one mutable public static style resource identifier, OverlayTextView.
 */
package calverel.core;

public abstract class StyleResources {
    public static int OverlayTextView = 2131951964;
}
