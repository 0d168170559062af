/*
 * Computes the coordinates at which a SlideUp sheet can rest (its anchors) and picks the anchor a
 * drag should settle on. recalculateAnchorCoordinates asks an AnchorAdapter which anchor types are
 * enabled, turns each into a coordinate from the sheet height, shadow height and container header
 * and body heights, and stores them in an AnchorStorage ordered by coordinate, from which min and
 * max are read. determineAnchor and the getters read that storage, so they reflect only the last
 * recalculation. Anchor 0 sits at coordinate 0 and the closed anchor 3 at height plus shadow, so a
 * larger coordinate means a position nearer to closed.
 */
package com.valsaren.components.slideup;

import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.Comparator;

final class AnchorHelper
{
    private final AnchorStorage mAnchorStorage = new AnchorStorage();
    private int mClosedAnchorCoordinate;
    private int mMaxCoordinate;
    private int mMinCoordinate;
    private final SlideUp mSlideUp;
    private final int mShadowHeight;

    public AnchorHelper(SlideUp sheet, int shadowHeight)
    {
        mSlideUp = sheet;
        mShadowHeight = shadowHeight;
    }

    /**
     * Returns how much of the container an anchor leaves visible: 0 for anchors 0 and 3, the
     * header height for anchor 2, and for content-sized (-3) anchors 1 and 2 the header plus the
     * body height the container reports for the adapter's view id.
     */
    private static int calculateAnchorContainerCoordinate(PageContainer container, AnchorAdapter anchorAdapter, int anchorId, int anchorHeight)
    {
        switch(anchorId)
        {
            case 0:
                return 0;
            case 1:
                if(anchorHeight == -3)
                {
                    int bodyHeight = anchorAdapter != null ? container.getBodyAnchorHeight(anchorAdapter.getAnchorViewId(anchorId)) : 0;
                    return container.getHeaderHeight() + bodyHeight;
                }
                return 0;
            case 2:
                if(anchorHeight == -3)
                {
                    return (anchorAdapter != null ? container.getBodyAnchorHeight(anchorAdapter.getAnchorViewId(anchorId)) : 0) + container.getHeaderHeight();
                }
                return container.getHeaderHeight();
            case 3:
                return 0;
            default:
                throw new Anchor.InvalidAnchorTypeException(anchorId);
        }
    }

    /**
     * Turns the visible container part into a sheet coordinate. Example with height 1000, header
     * 200 and shadow 10: anchor 2 gives 1000 - 200 = 800, anchor 3 gives 1010.
     */
    private static int calculateAnchorCoordinate(int height, int shadowHeight, int containerCoordinate, int anchorId, int anchorHeight)
    {
        switch(anchorId)
        {
            case 0:
                return 0;
            case 1:
            case 2:
                // -3 sizes the anchor to its content
                if(anchorHeight == -3)
                {
                    return Utils.clamp(height - containerCoordinate, 0, height + shadowHeight);
                }
                // Anchor 1 without -3 ignores the container; with height 1000 it sits at
                // round(400.0) = 400.
                if(anchorId == 2)
                {
                    return height - containerCoordinate;
                }
                return Math.round((float)height * 0.4F);
            case 3:
                return height + shadowHeight;
            default:
                throw new Anchor.InvalidAnchorTypeException(anchorId);
        }
    }

    /**
     * Storage positions run in ascending coordinate order; with no anchors stored the closed
     * anchor 3 is returned.
     */
    public int determineAnchor(int coordinate, int velocity)
    {
        int storageSize = mAnchorStorage.getSize();
        if(storageSize == 0)
        {
            return 3;
        }
        int lastIndex = storageSize - 1;
        int prevIndex = 0;

        /*
         * Finds the closest (whether upper or lower) positions to the view's coordinate
         */

        int index;
        // prevIndex ends at the last position whose coordinate is at or above the sheet (not
        // greater than the coordinate), or stays 0 if there is none.
        for(index = 0; index < storageSize && mAnchorStorage.getCoordinate(index) <= coordinate; index++)
        {
            prevIndex = index;
        }
        int nextIndex = lastIndex;
        // nextIndex ends at the first position whose coordinate is not smaller than the
        // coordinate, or stays at the last position if there is none.
        for(index = lastIndex; index >= 0 && mAnchorStorage.getCoordinate(index) >= coordinate; index--)
        {
            nextIndex = index;
        }

        // Distance to the closest upper position
        int nextCoordinate = Math.abs(coordinate - mAnchorStorage.getCoordinate(prevIndex));
        // Distance to the closest lower position
        int prevCoordinate = Math.abs(coordinate - mAnchorStorage.getCoordinate(nextIndex));

        // Positive velocity always picks the lower neighbour, negative velocity the upper one; at
        // zero the closer wins and a tie goes upper. Example: anchors at 0, 400, 800, 1010 and
        // coordinate 500 with velocity 0 give distances 100 and 300, so the anchor at 400 is
        // returned.
        if(velocity > 0 || (velocity == 0 && prevCoordinate < nextCoordinate))
        {
            return mAnchorStorage.getAnchor(nextIndex);
        }
        return mAnchorStorage.getAnchor(prevIndex);
    }

    /**
     * SparseIntArray.get returns 0 for an anchor that is not stored, the same as anchor 0's
     * coordinate, so hasAnchor is needed to tell the two apart.
     */
    public final int getAnchorCoordinate(int anchor)
    {
        return mAnchorStorage.getCoordinateAtAnchor(anchor);
    }

    /**
     * Returns the coordinate of SlideUp with the closed anchor.
     */
    public final int getClosedAnchorCoordinate()
    {
        return mClosedAnchorCoordinate;
    }

    public final int getMax()
    {
        return mMaxCoordinate;
    }

    public final int getMin()
    {
        return mMinCoordinate;
    }

    /** @return true if the anchor exists in the helper, false otherwise */
    public final boolean hasAnchor(int anchor)
    {
        return mAnchorStorage.hasAnchor(anchor);
    }

    /**
     * Recalculate the coordinates of the anchors.
     * @param container the container
     * @param anchorAdapter the anchor adapter
     */
    public void recalculateAnchorCoordinates(PageContainer container, AnchorAdapter anchorAdapter)
    {
        int orientation = mSlideUp.getResources().getConfiguration().orientation;
        // Reset runs before the null check, so a null adapter leaves no anchors while the closed,
        // min and max coordinates keep their previous values.
        mAnchorStorage.reset();

        if(anchorAdapter == null)
        {
            return;
        }

        int height = mSlideUp.getHeight();
        // The closed coordinate is derived through anchor 3 even when the adapter does not enable
        // that anchor.
        mClosedAnchorCoordinate = calculateAnchorCoordinate(height, mShadowHeight, 0, 3, -1);

        for(int id : Anchor.ANCHOR_TYPES)
        {
            int anchorHeight = anchorAdapter.getAnchorPosition(id, orientation);
            // Only anchor positions -3 and -1 are taken into account
            if(anchorHeight != -3 && anchorHeight != -1)
            {
                continue;
            }
            int containerCoordinate = calculateAnchorContainerCoordinate(container, anchorAdapter, id, anchorHeight);
            int coordinate = calculateAnchorCoordinate(height, mShadowHeight, containerCoordinate, id, anchorHeight);
            mAnchorStorage.put(id, coordinate);
        }
        int anchorCount = mAnchorStorage.getSize();
        // With no enabled anchor, min and max both collapse to the sheet height.
        if(anchorCount == 0)
        {
            mMaxCoordinate = height;
            mMinCoordinate = height;
            return;
        }
        // Positions 0 and last are the smallest and largest coordinates because positions follow
        // the sorted order.
        mMinCoordinate = mAnchorStorage.getCoordinate(0);
        mMaxCoordinate = mAnchorStorage.getCoordinate(anchorCount - 1);
    }

    /**
     * Maps anchor id to coordinate in a SparseIntArray, which orders entries by key, plus a lazily
     * built array of storage indices sorted by coordinate that the position-based getters read
     * through.
     */
    private static class AnchorStorage
    {
        private Integer[] mOrder = null;
        private boolean mIsOrderInvalid = true;
        private SparseIntArray mStorage = new SparseIntArray();

        private void recalculateOrderIfNeeded()
        {
            if(!mIsOrderInvalid)
            {
                return;
            }
            // Rebuilt only after put or reset, because a put can shift SparseIntArray indices and
            // leave the cached order pointing at the wrong entries; Arrays.sort on an Integer
            // array is stable, so equal coordinates keep ascending id order.
            mOrder = new Integer[mStorage.size()];

            for(int i = 0; i < mOrder.length; i++)
            {
                mOrder[i] = i;
            }
            Arrays.sort(mOrder, new AnchorComparator());
            mIsOrderInvalid = false;
        }

        public final int getAnchor(int position)
        {
            recalculateOrderIfNeeded();
            // position is a rank by coordinate, not a storage index, and must lie between 0 and
            // getSize() - 1.
            return mStorage.keyAt(mOrder[position]);
        }

        public final int getCoordinate(int position)
        {
            recalculateOrderIfNeeded();
            return mStorage.valueAt(mOrder[position]);
        }

        public final int getCoordinateAtAnchor(int anchor)
        {
            return mStorage.get(anchor);
        }

        public final int getSize()
        {
            return mStorage.size();
        }

        public final boolean hasAnchor(int anchor)
        {
            return mStorage.indexOfKey(anchor) >= 0;
        }

        public final void put(int anchor, int coordinate)
        {
            mStorage.put(anchor, coordinate);
            mIsOrderInvalid = true;
        }

        public final void reset()
        {
            mStorage.clear();
            mOrder = null;
            mIsOrderInvalid = true;
        }

        private class AnchorComparator implements Comparator<Integer>
        {

            @Override
            public int compare(Integer index1, Integer index2)
            {
                // Orders storage indices by ascending coordinate.
                return mStorage.valueAt(index1) - mStorage.valueAt(index2);
            }
        }
    }
}
