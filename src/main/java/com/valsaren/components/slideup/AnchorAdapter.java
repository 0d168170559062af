package com.valsaren.components.slideup;

import android.content.res.Configuration;

/**
 * Provides the anchor configuration used by the slide up anchoring system.
 */
public class AnchorAdapter
{
    /**
     * Returns the anchor position constant for the anchor type and orientation.
     * Anchor type 1 is only enabled (-1) in portrait orientation, otherwise it is disabled (-2).
     * @param anchorType anchor type
     * @param orientation orientation such as {@link Configuration#ORIENTATION_PORTRAIT} and {@link Configuration#ORIENTATION_LANDSCAPE}
     * @return anchor position
     */
    public int getAnchorPosition(int anchorType, int orientation)
    {
        switch(anchorType)
        {
            case 1:
                // Type 1 exists only in portrait. In other orientations it returns -2, which
                // AnchorHelper skips, so no type 1 anchor is stored.
                return orientation == Configuration.ORIENTATION_PORTRAIT ? -1 : -2;

            case 0:
            case 2:
            case 3:
                // This never returns -3, so AnchorHelper never sizes these anchors to content and
                // never calls getAnchorViewId.
                return -1;

            default:
                throw new Anchor.InvalidAnchorTypeException(anchorType);
        }
    }

    /**
     * Return the view identification used in {@link PageContainer#getBodyAnchorHeight(int)}.
     * Anchoring by view is not supported for any known anchor type.
     * @param anchorType anchor type
     * @return view identification associated with the view
     */
    public int getAnchorViewId(int anchorType)
    {
        switch(anchorType)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                // Every known type throws here. Callers reach this only for anchor position -3,
                // which getAnchorPosition never returns.
                throw new Anchor.UnsupportedAnchoringByViewException(anchorType);

            default:
                throw new Anchor.InvalidAnchorTypeException(anchorType);
        }
    }

    /**
     * Return the default anchor.
     *
     * @return default anchor
     */
    public int getDefaultAnchor()
    {
        // Type 2 is the default. With the shown coordinates it leaves only the header visible.
        return 2;
    }

    /**
     * There can be anchors whose position is independent on displayed content which means
     * the position is fixed.
     * @param anchorType anchor type
     * @return fixed anchor or throw {@link Anchor.UnfixableAnchorException} if the anchor
     * cannot be fixed
     */
    public int getFixedAnchor(int anchorType)
    {
        switch(anchorType)
        {
            case 1:
                // Only type 1 has a fixed position.
                return 0;
            case 0:
            case 2:
            case 3:
                throw new Anchor.UnfixableAnchorException(anchorType);
            default:
                throw new Anchor.InvalidAnchorTypeException(anchorType);
        }
    }

    /**
     * Returns the next anchor (upwards) to the provided one.
     * @param anchorType anchor type
     * @return the next anchor (upwards) to the provided one
     */
    public int getNextAnchor(int anchorType)
    {
        switch(anchorType)
        {
            // Unlike the other methods, unknown types do not throw here; they map to 3.
            case 0:
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                // Type 3 and any unknown type map to 3.
                return 3;
        }
    }

    /**
     * Returns the previous anchor (downwards) to the provided one.
     * @param anchorType anchor type
     * @return the previous anchor (downwards) to the provided one
     */
    public int getPreviousAnchor(int anchorType)
    {
        switch(anchorType)
        {
            // Types 0 and 1 step down to 2; everything else, including unknown types, maps to 3.
            case 0:
            case 1:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Return {@code true} if the page indicator should be visible for the provided anchor type.
     * @param anchorType anchor type
     * @return true if the page indicator should be visible, false otherwise
     */
    public boolean showPageIndicator(int anchorType)
    {
        switch(anchorType)
        {
            // The indicator is visible only at anchors 2 and 3.
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }
}
