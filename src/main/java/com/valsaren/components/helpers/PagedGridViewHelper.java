package com.valsaren.components.helpers;

import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>Helper that manages a RecyclerView and its associated views (page Up button, page Down button,
 * page info, etc.). It takes care of the initialization and configuration of the paging system.</p>
 * <h2> Usage guidelines:</h2>
 * <p>Create this class with the adapter and add the corresponding calls to its
 * {@link #onCreateView(RecyclerView, View, View, TextView, Object, View, TextView, int, int, int, int, boolean)},
 * {@link #onDestroyView()} and {@link #setAdapter(PagedGridAdapter)} (if the adapter changes) methods.</p>
 */
public class PagedGridViewHelper
{
    /** No status set. */
    public static final int STATUS_NONE = -1;
    /** Space is empty. */
    public static final int STATUS_NO_ITEMS = 0;
    /** Space is loading data. */
    public static final int STATUS_IN_PROGRESS = 1;
    /** Space contains data. */
    public static final int STATUS_HAS_ITEMS = 2;

    /** Associated adapter. */
    private PagedGridAdapter mAdapter;
    /** Associated paginated grid layout manager. */
    private PagedGridLayoutManager mPagedGridLayoutManager;
    /** Associated RecyclerView. */
    private RecyclerView mRecyclerView;
    /** Required span for current page index. */
    private Object mCurrentPageIndexSpan;
    /** Associated page up button. */
    private View mPageUpButton;
    /** Associated page down button. */
    private View mPageDownButton;
    /** Associated text view for page info text. */
    private TextView mPageInfoTextView;
    /** Associated progress indicator which is visible if status equals {@link #STATUS_IN_PROGRESS}. */
    private View mProgressIndicator;
    /** Associated status text view. */
    private TextView mStatusTextView;
    /** Status text color. */
    private int mStatusTextColor;
    /** Status text that is visible if status is neither {@link #STATUS_HAS_ITEMS} nor {@link #STATUS_NONE}. */
    private String mStatusText;
    /** Current status of the view. */
    private int mStatus = STATUS_NONE;
    /** Back up vertical margin. */
    private int mVerticalItemMargin;
    /** Back up horizontal margin. */
    private int mHorizontalItemMargin;
    /** True if view is created (after call of {@link #onCreateView(RecyclerView, View, View, TextView, Object, View, TextView, int, int, int, int, boolean)}), false otherwise. */
    private boolean mIsViewCreated = false;

    /** Adapter data observer listening to all changes. */
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver()
    {
        // Every kind of change, whatever its positions, goes to the same call, so the layout
        // manager recomputes its pages from scratch.
        @Override
        public void onChanged()
        {
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount)
        {
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
        {
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            onAdapterDataChanged();
        }
    };

    /** Paginated grid layout manager listener listening to all relevant events. */
    private final PagedGridLayoutManager.Listener mPageGridLayoutManagerListener = new PagedGridLayoutManager.Listener()
    {
        @Override
        public void onCanScrollDownChanged()
        {
            updateCanScrollDownInfo();
        }

        @Override
        public void onCanScrollUpChanged()
        {
            updateCanScrollUpInfo();
        }

        @Override
        public void onCurrentPageIndexChanged()
        {
            updatePageInfo();
        }

        @Override
        public void onPageCountChanged()
        {
            updatePageInfo();
        }
    };

    /** On click listener for page up button. */
    private final View.OnClickListener mPageUpOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The layout manager is null before onCreateView and after onDestroyView, so a late
            // click does nothing.
            if(mPagedGridLayoutManager != null)
            {
                mPagedGridLayoutManager.scrollPageUp();
            }
        }
    };

    /** On click listener for page down button. */
    private final View.OnClickListener mPageDownOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mPagedGridLayoutManager != null)
            {
                mPagedGridLayoutManager.scrollPageDown();
            }
        }
    };

    /**
     * Creates a paged grid view helper with the associated adapter.
     * @param adapter used paged grid adapter for the view
     */
    public PagedGridViewHelper(PagedGridAdapter adapter)
    {
        mAdapter = adapter;
    }

    /**
     * Cleanup the paged grid adapter by setting its layout manager to null and unregister data observer.
     * @param pagedGridAdapter paged grid adapter to cleanup
     * @param adapterDataObserver adapter data observer to unregister
     */
    private static void cleanupAdapter(PagedGridAdapter pagedGridAdapter, RecyclerView.AdapterDataObserver adapterDataObserver)
    {
        pagedGridAdapter.setLayoutManager(null, 0, 0);
        pagedGridAdapter.unregisterAdapterDataObserver(adapterDataObserver);
    }

    /** Invoked every time adapter data change to notify paginated grid layout manager. */
    private void onAdapterDataChanged()
    {
        if(mPagedGridLayoutManager != null)
        {
            mPagedGridLayoutManager.onAdapterDataChanged();
        }
    }

    /**
     * Setup the paged grid adapter by setting its layout manager and register data observer.
     * @param pagedGridAdapter paged grid adapter to setup
     * @param adapterDataObserver adapter data observer to setup
     * @param pagedGridLayoutManager paged grid layout manager to setup
     * @param verticalMargin grid item vertical margin
     * @param horizontalMargin grid item horizontal margin
     */
    private static void setupAdapter(PagedGridAdapter pagedGridAdapter, RecyclerView.AdapterDataObserver adapterDataObserver,
                                     PagedGridLayoutManager pagedGridLayoutManager, int verticalMargin, int horizontalMargin)
    {
        pagedGridAdapter.setLayoutManager(pagedGridLayoutManager, verticalMargin, horizontalMargin);
        pagedGridAdapter.registerAdapterDataObserver(adapterDataObserver);
    }

    /** Updates the can scroll down info. */
    private void updateCanScrollDownInfo()
    {
        if(mPageDownButton != null && mPagedGridLayoutManager != null)
        {
            mPageDownButton.setEnabled(mPagedGridLayoutManager.canScrollDown());
        }
    }

    /** Updates the can scroll up info. */
    private void updateCanScrollUpInfo()
    {
        if(mPageUpButton != null && mPagedGridLayoutManager != null)
        {
            mPageUpButton.setEnabled(mPagedGridLayoutManager.canScrollUp());
        }
    }

    /** Updates the page info. */
    private void updatePageInfo()
    {
        if(mPageInfoTextView != null && mPagedGridLayoutManager != null)
        {
            int currentPageIndex = mPagedGridLayoutManager.getCurrentPageIndex();
            int pageCount = mPagedGridLayoutManager.getPageCount();

            // The layout manager index is zero-based but it is shown one-based, e.g. index 2 of 5
            // pages reads "3/5". With no pages it reads "0/0".
            currentPageIndex = pageCount == 0 ? 0 : currentPageIndex + 1;

            String currentPageIndexText = String.valueOf(currentPageIndex);
            String pageCountText = "/" + String.valueOf(pageCount);

            SpannableString text = new SpannableString(currentPageIndexText + pageCountText);

            if(mCurrentPageIndexSpan != null)
            {
                // The span covers only the current page digits, e.g. "12/40" styles characters 0
                // to 2 and leaves "/40" plain.
                text.setSpan(mCurrentPageIndexSpan, 0, currentPageIndexText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // INVISIBLE rather than GONE keeps the layout space, and it hides the "0/0" text when
            // there are no pages.
            mPageInfoTextView.setVisibility(pageCount <= 0 ? View.INVISIBLE : View.VISIBLE);
            mPageInfoTextView.setText(text);
        }
    }

    /** Updates the status info. */
    private void updateStatusInfo()
    {
        if(mProgressIndicator != null)
        {
            // Only STATUS_IN_PROGRESS shows the indicator; every other value, including unknown
            // ones, removes it from layout.
            mProgressIndicator.setVisibility(mStatus == STATUS_IN_PROGRESS ? View.VISIBLE : View.GONE);
        }

        if(mStatusTextView != null)
        {
            // The text shows for STATUS_NO_ITEMS, STATUS_IN_PROGRESS and any unknown value. It is
            // hidden only for STATUS_HAS_ITEMS and STATUS_NONE.
            mStatusTextView.setVisibility(mStatus == STATUS_HAS_ITEMS || mStatus == STATUS_NONE ? View.GONE : View.VISIBLE);
            mStatusTextView.setTextColor(mStatusTextColor);
            mStatusTextView.setText(mStatusText);
        }
    }

    /**
     * Change the used adapter with a new one.
     * @param adapter new adapter to change with
     *
     * @deprecated see construction and {@link #setAdapter(PagedGridAdapter)}
     */
    @Deprecated
    public void changeAdapter(PagedGridAdapter adapter)
    {
        if(mAdapter == adapter)
        {
            return;
        }

        // The new adapter is bound to the layout manager before the old one is released, so the
        // shared observer is moved only after both are configured.
        adapter.setLayoutManager(mPagedGridLayoutManager, mVerticalItemMargin, mHorizontalItemMargin);

        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        mAdapter.setLayoutManager(null, 0, 0);

        mAdapter = adapter;

        adapter.registerAdapterDataObserver(mAdapterDataObserver);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Get current status of the view.
     * @return current status of the view.
     */
    public int getStatus()
    {
        return mStatus;
    }

    /** View created. */
    public void onCreateView(RecyclerView recyclerView, View pageUpButton, View pageDownButton, TextView pageInfoTextView, Object currentPageIndexSpan, View progressIndicator, TextView statusTextView,
                             int rows, int columns, int verticalItemMargin, int horizontalItemMargin, boolean adjustFirstAndLastItemInLine)
    {
        mPageUpButton = pageUpButton;
        mPageDownButton = pageDownButton;
        mPageInfoTextView = pageInfoTextView;
        mCurrentPageIndexSpan = currentPageIndexSpan;
        mProgressIndicator = progressIndicator;
        mStatusTextView = statusTextView;

        mRecyclerView = recyclerView;

        mVerticalItemMargin = verticalItemMargin;
        mHorizontalItemMargin = horizontalItemMargin;

        if(pageUpButton != null)
        {
            // Buttons are optional. Any of the views passed here may be null, and every update
            // method checks for that.
            pageUpButton.setOnClickListener(mPageUpOnClickListener);
        }

        if(mPageDownButton != null)
        {
            mPageDownButton.setOnClickListener(mPageDownOnClickListener);
        }

        // A new layout manager is made on each creation. Its listener is attached before the
        // adapter is set up, so page events raised during setup reach the buttons and page info.
        mPagedGridLayoutManager = new PagedGridLayoutManager(mRecyclerView, rows, columns);
        mPagedGridLayoutManager.setListener(mPageGridLayoutManagerListener);

        setupAdapter(mAdapter, mAdapterDataObserver, mPagedGridLayoutManager, mVerticalItemMargin, mHorizontalItemMargin);

        // Vertical padding equal to the item margin, without clipping, gives the first and last
        // rows the same spacing as inner rows while still letting items scroll through the
        // padding.
        if(adjustFirstAndLastItemInLine)
        {
            mRecyclerView.setPadding(0, verticalItemMargin, 0, verticalItemMargin);
            mRecyclerView.setClipToPadding(false);
        }

        // Adapter changes never resize the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mPagedGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // setAdapter reads this flag to decide whether a new adapter can be bound right away or
        // must wait for this method.
        mIsViewCreated = true;

        // The listeners only fire on changes, so the initial state is pushed once here.
        updatePageInfo();
        updateCanScrollUpInfo();
        updateCanScrollDownInfo();
        updateStatusInfo();
    }

    /** View destroyed. */
    public void onDestroyView()
    {
        if(mPageUpButton != null)
        {
            mPageUpButton.setOnClickListener(null);
        }

        if(mPageDownButton != null)
        {
            mPageDownButton.setOnClickListener(null);
        }

        mPageUpButton = null;
        mPageDownButton = null;
        mPageInfoTextView = null;
        mCurrentPageIndexSpan = null;
        mProgressIndicator = null;
        mStatusTextView = null;

        // Dropping the view references lets them be released with the view, while the adapter and
        // status survive for the next onCreateView.
        if(mRecyclerView != null)
        {
            mRecyclerView.setLayoutManager(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if(mPagedGridLayoutManager != null)
        {
            // The listener is removed so that late layout manager events cannot reach views that
            // were already cleared.
            mPagedGridLayoutManager.setListener(null);
            mPagedGridLayoutManager = null;
        }

        // This expects a prior onCreateView, because it removes the observer registered there.
        cleanupAdapter(mAdapter, mAdapterDataObserver);

        mIsViewCreated = false;
    }

    /** Change adapter of the RecyclerView. */
    public void setAdapter(PagedGridAdapter adapter)
    {
        PagedGridAdapter prevAdapter = mAdapter;

        // Passing the current adapter again is a no-op, so the observer is never registered twice
        // on it.
        if(prevAdapter == adapter)
        {
            return;
        }

        mAdapter = adapter;

        // Before onCreateView, or after onDestroyView, the adapter is only stored, and onCreateView
        // sets it up; the previous one was never set up or is already cleaned up.
        if (mIsViewCreated)
        {
            setupAdapter(mAdapter, mAdapterDataObserver, mPagedGridLayoutManager, mVerticalItemMargin, mHorizontalItemMargin);
            mRecyclerView.setAdapter(mAdapter);

            // The previous adapter is released only after the new one is attached.
            cleanupAdapter(prevAdapter, mAdapterDataObserver);
        }
    }

    /**
     * Change status with associated data.
     * @param status new status to set
     * @param statusText text which is shown in the status message if status is neither {@link #STATUS_HAS_ITEMS} nor {@link #STATUS_NONE}
     * @param statusTextColor status text color to set
     */
    public void setStatus(int status, String statusText, int statusTextColor)
    {
        // The values are stored even without views, so a later onCreateView shows the last status.
        mStatus = status;
        mStatusText = statusText;
        mStatusTextColor = statusTextColor;

        updateStatusInfo();
    }
}
