/*
 * Lays out a vertical grid as pages of a fixed number of rows. It tracks the current page, the
 * page count and whether the list can scroll up or down, and reports each change to a single
 * Listener. Adapter-dependent counts are recomputed at construction, on an adapter swap and when
 * onAdapterDataChanged is called. Scroll-dependent state is recomputed on scroll, on layout change
 * and on attach. Item heights come from createItemLayoutParams, which PagedGridAdapter applies on
 * bind.
 */
package com.valsaren.components.helpers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PagedGridLayoutManager extends GridLayoutManager {
    private final RecyclerView mRecyclerView;
    private final int mRowOnPageCount;
    private final int mSpanCount;
    private final int mItemOnPageCount;

    private boolean mCanScrollDown = false;
    private boolean mCanScrollUp = false;
    private Listener mListener;
    private boolean mAttached;
    private int mPageCount = 0;
    private int mCurrentPageIndex = 0;
    private int mFirstRowIndexOfLastPage = 0;

    public interface Listener {
        void onCanScrollDownChanged();

        void onCanScrollUpChanged();

        void onCurrentPageIndexChanged();

        void onPageCountChanged();
    }

    /**
     * rowOnPageCount and spanCount serve as divisors later, so they must be positive. For example,
     * 3 rows by 4 columns gives 12 items per page.
     */
    public PagedGridLayoutManager(RecyclerView recyclerView, int rowOnPageCount, int spanCount) {
        super(recyclerView.getContext(), spanCount);
        mRecyclerView = recyclerView;
        mRowOnPageCount = rowOnPageCount;
        mSpanCount = spanCount;
        mItemOnPageCount = mRowOnPageCount * mSpanCount;

        updateAdapterDependentProperties(mRecyclerView.getAdapter());

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView aRecyclerView, int aDx, int aDy) {
                updateScrollDependentProperties();
            }
        });

        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View aView, int aLeft, int aTop, int aRight, int aBottom,
                                       int aOldLeft, int aOldTop, int aOldRight, int aOldBottom) {
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                // A size change alters the row height, so all items are rebound to pick up new
                // layout params. A pure move only refreshes page state.
                if ((aBottom - aTop) != (aOldBottom - aOldTop)
                        || (aRight - aLeft) != (aOldRight - aOldLeft)
                ) {
                    if (adapter != null) {
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    }
                }

                updateScrollDependentProperties();
            }
        });
    }

    /**
     * Bounds value to the range between min and max, given in either order. For example, clamp(5,
     * 0, 3) = max(0, min(5, 3)) = 3.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(Math.min(min, max), Math.min(value, Math.max(min, max)));
    }

    /**
     * These setters notify only on a real change, so listeners never get repeat calls for the same
     * value.
     */
    private void setCanScrollDown(boolean canScrollDown) {
        if (mCanScrollDown != canScrollDown) {
            mCanScrollDown = canScrollDown;
            Listener listener = mListener;
            if (listener != null) {
                listener.onCanScrollDownChanged();
            }
        }
    }

    private void setCanScrollUp(boolean canScrollUp) {
        if (mCanScrollUp != canScrollUp) {
            mCanScrollUp = canScrollUp;
            Listener listener = mListener;
            if (listener != null) {
                listener.onCanScrollUpChanged();
            }
        }
    }

    private void setCurrentPageIndex(int currentPageIndex) {
        if (mCurrentPageIndex != currentPageIndex) {
            mCurrentPageIndex = currentPageIndex;
            Listener listener = mListener;
            if (listener != null) {
                listener.onCurrentPageIndexChanged();
            }
        }
    }

    private void setPageCount(int pageCount) {
        if (mPageCount != pageCount) {
            mPageCount = pageCount;
            Listener listener = mListener;
            if (listener != null) {
                listener.onPageCountChanged();
            }
        }
    }

    private void updateAdapterDependentProperties(@Nullable RecyclerView.Adapter aAdapter) {
        // The division is done in double so ceil can round partial rows and pages up. Example: 30
        // items, 4 columns and 3 rows per page give 8 rows, a last page starting at row 5, and
        // ceil(30 / 12) = 3 pages. With no adapter there are 0 pages.
        double countOfItems = aAdapter == null ? 0 : aAdapter.getItemCount();
        int rowCountIncludingPartlyVisible = (int) Math.ceil(countOfItems / mSpanCount);

        mFirstRowIndexOfLastPage = Math.max(0, rowCountIncludingPartlyVisible - mRowOnPageCount);
        setPageCount((int) Math.ceil(countOfItems / mItemOnPageCount));
        updateScrollDependentProperties();
    }

    private void updateScrollDependentProperties() {
        if (mAttached && mRecyclerView != null) {
            // With one or two rows per page, a row may never be fully visible, so the first partly
            // visible item is used instead. A result of -1 (no item) divides to row 0.
            int firstVisibleItemIndex =
                    mRowOnPageCount <= 2 ? findFirstVisibleItemPosition()
                            : findFirstCompletelyVisibleItemPosition();
            firstVisibleItemIndex = firstVisibleItemIndex / mSpanCount;
            // The last page is aligned to the list's end and overlaps the page before it, so rows
            // at or past its start map to it. In the example above, row 4 gives page 4 / 3 = 1,
            // and rows 5 and up give page 2.
            int currentPageIndex =
                    firstVisibleItemIndex >= mFirstRowIndexOfLastPage ?
                            Math.max(0, mPageCount - 1) : firstVisibleItemIndex / mRowOnPageCount;
            setCurrentPageIndex(currentPageIndex);

            setCanScrollUp(mRecyclerView.canScrollVertically(-1));
            setCanScrollDown(mRecyclerView.canScrollVertically(1));
        } else {
            setCurrentPageIndex(0);
            setCanScrollUp(false);
            setCanScrollDown(false);
        }
    }

    public boolean canScrollDown() {
        return mCanScrollDown;
    }

    public boolean canScrollUp() {
        return mCanScrollUp;
    }

    public GridLayoutManager.LayoutParams createItemLayoutParams(int verticalMargin,
                                                                 int horizontalMargin) {
        // Splits the height inside the padding evenly over the rows, rounding up, then removes
        // both vertical margins so an item plus its margins fills one row. For example, 600 px
        // over 3 rows with a margin of 8 gives 200 - 16 = 184.
        double height = (double) (mRecyclerView.getHeight() - mRecyclerView.getPaddingTop()
                - mRecyclerView.getPaddingBottom()) / mRowOnPageCount;
        int itemHeight = (int) Math.ceil(height) - 2 * verticalMargin;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        return layoutParams;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public int getPageCount() {
        return mPageCount;
    }

    @Override
    public void onAdapterChanged(@Nullable RecyclerView.Adapter oldAdapter,
                                 @Nullable RecyclerView.Adapter newAdapter) {
        updateAdapterDependentProperties(newAdapter);
    }

    /**
     * The page count follows data changes only through this call or through an adapter swap.
     */
    public void onAdapterDataChanged() {
        updateAdapterDependentProperties(mRecyclerView.getAdapter());
    }

    @Override
    public void onAttachedToWindow(RecyclerView aView) {
        super.onAttachedToWindow(aView);
        mAttached = true;
        updateScrollDependentProperties();
    }

    @Override
    public void onDetachedFromWindow(RecyclerView aView, RecyclerView.Recycler aRecycler) {
        super.onDetachedFromWindow(aView, aRecycler);
        // Detaching keeps the last state until the next update, which then resets it.
        mAttached = false;
    }

    public void scrollPageDown() {
        // Example: with 30 items on page 2 of 3, the target clamps to 3 and the index becomes
        // min(47, 29) = 29, the last item.
        int targetPageIndex = clamp(mCurrentPageIndex + 1, 0, mPageCount);
        int lastOfRequestedPageItemIndex =
                Math.min((targetPageIndex + 1) * mItemOnPageCount - 1, getItemCount() - 1);
        mRecyclerView.scrollToPosition(lastOfRequestedPageItemIndex);
    }

    public void scrollPageUp() {
        // Scrolls to the first item of the page above. From page 0 the target stays at 0.
        int targetPageIndex = clamp(mCurrentPageIndex - 1, 0, mPageCount);
        int firstOneOfRequestedPageItemIndex = targetPageIndex * mItemOnPageCount;
        mRecyclerView.scrollToPosition(firstOneOfRequestedPageItemIndex);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
