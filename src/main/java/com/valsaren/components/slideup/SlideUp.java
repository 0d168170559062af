/*
 * Implements a bottom sheet of three stacked page containers that page horizontally in a
 * wrap-around carousel and drag vertically between anchors. Touch events pass through
 * onInterceptTouchEvent and onTouchEvent into drag states. Horizontal drags move scrollX and
 * vertical drags move mPagesY. On release, the settle methods start Scroller animations.
 * computeScroll advances them, then rotates mPageContainersPositions and repopulates pages from
 * the adapter. Nested scrolls from child views move the sheet until it rests at anchor 0. An
 * adapter swap first animates the sheet closed; finishAdapterChange then installs the new adapter
 * and applies any page or anchor requested meanwhile.
 */
package com.valsaren.components.slideup;

import K.B_2;
import K.G_2;
import K.b0_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.valsaren.components.R;
import com.valsaren.components.views.PageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * All three containers share one Y (mPagesY) and differ only in X, by their layout position.
 * Horizontal paging scrolls this group itself, while vertical movement repositions the children.
 */
public final class SlideUp extends ViewGroup {
    // STATE_IDLE - bottom sheet is expanded into stable state or collapsed into stable state
    public static final int STATE_IDLE = 0;
    // STATE_DRAGGING - bottom sheet is dragged
    public static final int STATE_DRAGGING = 1;
    // STATE_SETTLING - bottom sheet is settling into stable state
    public static final int STATE_SETTLING = 2;

    /**
     * Also the sentinel that the find methods return when nothing matches, so a container index of
     * -1 and an invalid page index compare equal.
     */
    private static final int INVALID_POINTER_ID = -1;
    private static final int INVALID_PAGE_INDEX = -1;

    private static final int LEFT_CONTAINER_POSITION = 0;
    private static final int CENTRAL_CONTAINER_POSITION = 1;
    private static final int RIGHT_CONTAINER_POSITION = 2;

    /**
     * Upper bounds for the settle durations that setAnchorInternalUnchecked and
     * setCurrentPageInternal compute from distance over velocity.
     */
    private static final int MAX_ANCHOR_SETTLE_DURATION = 400; // ms
    private static final int MAX_PAGE_SETTLE_DURATION = 300; // ms

    /**
     * Reset to undefined on every ACTION_DOWN seen by onInterceptTouchEvent. It becomes enabled
     * when a vertical gesture in the scrolling child should move the sheet through nested
     * scrolling, and disabled once a horizontal drag is chosen.
     */
    private static final int NESTED_SCROLL_UNDEFINED = -1;
    private static final int NESTED_SCROLL_ENABLED = 1;
    private static final int NESTED_SCROLL_DISABLED = 0;

    /**
     * The action log is static, so entries from every SlideUp instance share one deque of at most
     * 15 entries, newest first. Each entry carries the instance's identity hash to tell them
     * apart.
     */
    private static final int ACTION_DEQUE_SIZE = 15;
    private static final SimpleDateFormat actionDateFormat = new SimpleDateFormat("mm:ss:SSS", Locale.US);
    private static final Deque<String> actionDeque = new ArrayDeque<>();

    /**
     * Drawn in draw() as a strip just above mPagesY when the adapter asks for a shadow.
     */
    private final Drawable mShadowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shadow_above);
    /**
     * Three density-independent pixels rounded to whole pixels, for example 8 px at a density of
     * 2.75 (8.25 rounded).
     */
    private final int mShadowHeight;

    /**
     * Indexed by container index (the order in mPageContainers); each value is that container's
     * layout position. It starts as the identity and is rotated as pages are swiped, so the
     * containers themselves are never reordered or re-added.
     */
    private final int[] mPageContainersPositions = new int[]{LEFT_CONTAINER_POSITION, CENTRAL_CONTAINER_POSITION, RIGHT_CONTAINER_POSITION};

    /**
     * The list order is fixed for the view's lifetime and is the container index used by
     * mPageIndices, mPageViewHolders and the layout listeners set in the constructor.
     */
    private final List<PageContainer> mPageContainers = Collections.unmodifiableList(Arrays.asList(
            new PageContainer(getContext()), // at LEFT_CONTAINER_POSITION in mPageContainersPositions
            new PageContainer(getContext()), // at CENTRAL_CONTAINER_POSITION in mPageContainersPositions
            new PageContainer(getContext()) // at RIGHT_CONTAINER_POSITION in mPageContainersPositions
    ));

    /**
     * Taken from ViewConfiguration. Movements below the slop are not drags, and velocities are
     * compared against the fling limits before settling.
     */
    private final int mTouchSlop;
    private final int mMinimumFlingVelocity;
    private final int mMaximumFlingVelocity;

    // Each element of mPageIndices array is the index of the page that is currently populated in the layout of the
    // appropriate element (by the same index) of mPageContainersPositions array
    // mPageContainersPositions array contains a permutation of {0, 1, 2} array,
    // so e.g. if mPageContainersPositions is {2, 0, 1},
    // then the correct correspondence between the elements of mPageIndices (each corresponds to some view) and container's layout positions is: 0 is RIGHT, 1 is LEFT, 2 is CENTRAL
    private final int[] mPageIndices = new int[]{INVALID_PAGE_INDEX, INVALID_PAGE_INDEX, INVALID_PAGE_INDEX};
    /**
     * One holder per container index, or null while the container shows empty content. A holder is
     * reused as long as the page type for that container stays the same.
     */
    private final PageViewHolder[] mPageViewHolders = new PageViewHolder[]{null, null, null};

    private final PageIndicator pageIndicator;
    /**
     * Vertical offset of the indicator below mPagesY, read from the SlideUp styleable attributes.
     */
    private final int pageIndicatorTopMargin;

    private SlideUpAdapter mAdapter = null;
    // use only internal setAdapter method!
    private SlideUpAdapter mNewAdapter;
    /**
     * Holds the outgoing adapter between startAdapterChange and finishAdapterChange, while
     * mAdapter is null.
     */
    private SlideUpAdapter mOldAdapter;

    /**
     * True until the first layout change of this view. While true, anchor changes jump straight to
     * their coordinate instead of animating.
     */
    private boolean mIsFirstLayout;
    /**
     * While true, both touch handlers and onNestedPreScroll do nothing, and setAnchor and
     * setCurrentPage only record their arguments for finishAdapterChange.
     */
    private boolean mIsChangingAdapter;

    /**
     * to specify page index and anchor type with which
     * we will go to the new adapter (startAdapterChange is called)
     */
    private int mNewAdapterPageIndex;
    private int mNewAdapterAnchorType;

    /**
     * finishAdapterChange replaces this with the adapter's page count, or 0 when no adapter is
     * set.
     */
    private int mPageCount = 1;
    private int mCurrentPage = 0;

    /**
     * A touch is outside when its Y lies above mPagesY, the top of the pages.
     */
    private boolean mTouchStartedOutside = false;
    private boolean mTouchStartedInNestedScrollView = false;

    private int mHorizontalDragState = STATE_IDLE;
    private int mVerticalDragState = STATE_IDLE;
    /**
     * One of the NESTED_SCROLL_* values; see their declarations.
     */
    private int mNestedScrollState = NESTED_SCROLL_UNDEFINED;

    /**
     * Pointer whose coordinates drive the drag. It is reassigned on ACTION_POINTER_DOWN and when
     * the active pointer lifts.
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    private PositionListener mPositionListener;

    private float mLastTouchX;
    private float mLastTouchY;
    private float mInitialTouchX;
    private float mInitialTouchY;
    /**
     * Last finger Y already applied to the pages during a nested scroll. Combined with
     * mLastTouchY, it gives the per-step movement in onNestedPreScroll.
     */
    private float mLastNestedTouchY;
    /**
     * Set by onStartNestedScroll, so the first pre-scroll of each nested scroll syncs
     * mLastNestedTouchY and moves the pages by zero.
     */
    private boolean mFirstNestedScroll;

    private final Scroller mHorizontalScroller;
    private final Scroller mVerticalScroller;
    private VelocityTracker mVelocityTracker;

    private final G_2 mNestedScrollingParentHelper;

    private final AnchorHelper mAnchorHelper;
    /**
     * Anchor type the sheet rests at or is settling toward; it starts closed.
     */
    private int mCurrentAnchor = Anchor.TYPE_CLOSED;
    // Y-coordinate of the top of the pages
    private int mPagesY = -1;

    /**
     * Static, so one listener receives reports from every SlideUp instance.
     */
    private static ExceptionListener exceptionListener = null;

    public SlideUp(Context context) {
        this(context, null);
    }

    public SlideUp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Three density-independent pixels, rounded; the same value is handed to the AnchorHelper.
        mShadowHeight = Math.round(getResources().getDisplayMetrics().density * 3.0f);
        mHorizontalScroller = new Scroller(getContext());
        mVerticalScroller = new Scroller(getContext());
        mNestedScrollingParentHelper = new G_2(this);
        // The anchor helper receives this view and the shadow height and is later fed the
        // container holding the current page to compute anchor coordinates.
        mAnchorHelper = new AnchorHelper(this, mShadowHeight);
        mIsFirstLayout = true;
        mIsChangingAdapter = false;
        mFirstNestedScroll = false;
        mNewAdapterPageIndex = 0;
        mNewAdapterAnchorType = Anchor.TYPE_CLOSED;

        setBackgroundColor(Color.TRANSPARENT);
        // Anchors depend on this view's size, so they are recalculated whenever its bounds
        // actually change.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A relayout with identical bounds is ignored, which avoids re-setting the anchor
                // on every layout pass.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) return;
                onLayoutChanged(); // after setting of all boundaries
            }
        });

        // The touch slop and fling limits are scaled for the display and fixed for the view's
        // lifetime.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // positions of mPageContainers are by default: {0, 1, 2} so leftPageContainerIndex is 0; rightPageContainerIndex is 2; centralPageContainerIndex is 1
        for (int i = 0; i < mPageContainers.size(); ++i) {
            // Containers are added first, in list order, so they sit beneath the page indicator
            // added at the end of the constructor.
            final PageContainer pageContainer = mPageContainers.get(i);
            addView(pageContainer);
            // Each listener captures its own container index, so onPageContainerLayoutChanged can
            // tell whether the container showing the current page changed.
            final int finalI = i;
            pageContainer.setPageContentLayoutChangeListener(new PageContainer.PageContentLayoutChangeListener() {
                @Override
                public void onPageContentLayoutChanged() {
                    SlideUp.this.onPageContainerLayoutChanged(finalI);
                }
            });
        }

        // additional initialization
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideUp, defStyleAttr, 0);
        // A page indicator style of 0 means none is given; the indicator then uses the plain
        // context instead of a ContextThemeWrapper.
        final int pageIndicatorStyle = a.getResourceId(R.styleable.SlideUp_pageIndicatorStyle, 0);
        pageIndicatorTopMargin = a.getDimensionPixelSize(R.styleable.SlideUp_pageIndicatorMarginTop, 0);
        // The TypedArray is recycled once both attributes are read.
        a.recycle();

        pageIndicator = new PageIndicator(pageIndicatorStyle != 0 ? new ContextThemeWrapper(context, pageIndicatorStyle) : context);
        addView(pageIndicator);
    }

    /**
     * Used only in log and state strings; a null adapter prints as "null".
     */
    private static String adapterToString(SlideUpAdapter adapter) {
        if (adapter == null) return "null";
        return adapter + "|" + adapter.getTag();
    }

    // returns -1 if there are no pages
    private int calculatePageIndex(int containerPosition) {
        // With zero pages, every container is empty.
        if (mPageCount <= 0) return INVALID_PAGE_INDEX;
        // The middle position is (0 + 1 + 2) / 2 = 1, so with a single page only the central
        // container gets page 0 and the side containers stay empty.
        if (mPageCount == 1 && containerPosition != (LEFT_CONTAINER_POSITION + CENTRAL_CONTAINER_POSITION + RIGHT_CONTAINER_POSITION) / 2) {
            // only central container is used
            return INVALID_PAGE_INDEX;
        }
        // The position's offset from the centre is added to the current page and wrapped by the
        // page count. For example, with 5 pages and current page 0, the left container gets
        // Utils.mod(-1, 5) and the right one gets page 1.
        return Utils.mod(mCurrentPage + containerPosition - CENTRAL_CONTAINER_POSITION, mPageCount);
    }

    /**
     * Paging needs at least two pages; with one page, horizontal motion is treated as vertical in
     * the touch handlers.
     */
    private boolean canDragHorizontally() {
        return mPageCount > 1;
    }

    private boolean canDragVertically() {
        // A vertical drag is possible only when the anchors span a non-empty range.
        return mAnchorHelper.getMax() > mAnchorHelper.getMin();
    }

    private boolean consumeNestedScroll(final int scrollY, final int dy) {
        // The sheet takes the nested scroll unless it is resting exactly at anchor 0. Even there,
        // it takes a downward pull (dy < 0) once the child is scrolled to its top (scrollY 0). If
        // anchor 0 does not exist, every nested scroll is consumed.
        return !mAnchorHelper.hasAnchor(0) || mAnchorHelper.getAnchorCoordinate(0) != mPagesY || (scrollY == 0 && dy < 0);
    }

    private int determinePageContainerPositionAtCenter() { // at which position the current position of top-container is (the one is in the middle by default but because of moving it can be in the left or in the right)
        // Finds which layout position is mostly in view. For example, with a width of 1000, a
        // scrollX of 600 shows mostly the right container, and -600 shows mostly the left one.
        if (getScrollX() > getWidth() / 2) return RIGHT_CONTAINER_POSITION;
        if (getScrollX() < -getWidth() / 2) return LEFT_CONTAINER_POSITION;
        return CENTRAL_CONTAINER_POSITION;
    }

    private int determinePageShift(float vX) {
        // vX > 0 : swipe to the right side
        // vX < 0 : swipe to the left side

        // Determine by velocity
        final int sX = getScrollX();
        // The fraction of a page scrolled; for example, a scrollX of 50 at width 1000 gives 0.05.
        final float swipeFraction = sX / (float) getWidth();
        // A swipe counts as fast only above five times the system minimum fling velocity.
        float swipeVelocity = mMinimumFlingVelocity * 5;
        final int dx = Utils.dpToPx(getContext(), 30);

        // A drag counts as small only if it is below both 10% of the width and 30 dp. Slow small
        // drags snap back (0), and slow larger drags move one page toward the scrolled side.
        boolean isDraggedALittle = Math.abs(swipeFraction) < 0.1f && Math.abs(sX) < dx; // a little is less than 30 dp
        if (Math.abs(vX) < swipeVelocity) { // not fast
            // shift at least one page
            return isDraggedALittle ? 0 : (sX > 0 ? 1 : -1);
        }

        // A fast fling in the same sign as the scroll offset pushes the pages back toward centre.
        // For example, scrollX +300 with vX +2000 returns 0.
        if (sX * vX > 0) { // returning
            return 0;
        }

        // vx is larger than swipeVelocity
        // vX and sX are different signs
        return vX > 0 ? -1 : 1;
    }

    private int determineSettlePosition(float verticalVelocity) {
        // The velocity parameter is passed straight to determinePageShift as the horizontal
        // velocity.
        final int containerPosition = determinePageContainerPositionAtCenter();
        final int pageShift = determinePageShift(verticalVelocity);

        // determine position where the top-container must go
        switch (containerPosition) {
            // From the left position, any shift of zero or more returns to centre, and only a
            // shift of -1 stays left; the right case mirrors this.
            case LEFT_CONTAINER_POSITION:
                return pageShift >= 0 ? CENTRAL_CONTAINER_POSITION : LEFT_CONTAINER_POSITION;
            case CENTRAL_CONTAINER_POSITION:
                if (pageShift == 0) return CENTRAL_CONTAINER_POSITION;
                return pageShift < 0 ? LEFT_CONTAINER_POSITION : RIGHT_CONTAINER_POSITION;
            case RIGHT_CONTAINER_POSITION:
                return pageShift <= 0 ? CENTRAL_CONTAINER_POSITION : RIGHT_CONTAINER_POSITION;
        }

        // Reached only if the position is not one of the three known values.
        return containerPosition;
    }

    private void dispatchAnchorChanged() {
        // The adapter is notified before the position listener.
        if (mAdapter != null) mAdapter.notifyCurrentAnchorChanged(mCurrentAnchor);
        if (mPositionListener != null) mPositionListener.onAnchorChanged(mCurrentAnchor);
    }

    private void dispatchCurrentPageChanged() {
        if (mAdapter != null) mAdapter.notifyCurrentPageChanged(mCurrentPage);
        if (mPositionListener != null) mPositionListener.onPageChanged(mCurrentPage);
    }

    private void dispatchPagesYChanged() {
        if (mPositionListener != null) mPositionListener.onPositionChanged(mPagesY);
    }

    /**
     * Usually returns a single index. With two pages, though, the left and right containers hold
     * the same page, so two indices come back. When no container holds the page, the list is [-1]
     * rather than empty.
     */
    private List<Integer> findPageContainerIndexByAdapterPageIndex(int pageIndex) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < mPageIndices.length; ++i) {
            if (mPageIndices[i] == pageIndex) result.add(i);
        }
        if (result.size() == 0) result.add(-1);
        return result;
    }

    /**
     * Returns the container index placed at the given layout position, or -1 if no container holds
     * it.
     */
    private int findPageContainerIndexByContainerPosition(int containerPosition) {
        for (int i = 0; i < mPageContainersPositions.length; ++i) {
            if (mPageContainersPositions[i] == containerPosition) return i;
        }
        return -1;
    }

    /**
     * Joins the logged actions newest first, each followed by a blank line.
     */
    private static String getActions() {
        String result = "";
        for (String s : actionDeque) {
            result += s + "\n\n";
        }
        return result;
    }

    /**
     * ACTION_DOWN uses this to start a fresh velocity history, while the move and up paths only
     * create a tracker if none exists.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private boolean isDragging() {
        return mHorizontalDragState == STATE_DRAGGING || mVerticalDragState == STATE_DRAGGING;
    }

    private boolean isIdle() {
        return mHorizontalDragState == STATE_IDLE && mVerticalDragState == STATE_IDLE;
    }

    private boolean isSettling() {
        return mHorizontalDragState == STATE_SETTLING || mVerticalDragState == STATE_SETTLING;
    }

    private boolean isTouchInsideScrollView(final float y) {
        // Uses the header height of the container at the central position. A Y at or below the
        // pages' top plus that header lands in the scrolling area.
        final int headerHeight = mPageContainers.get(findPageContainerIndexByContainerPosition(CENTRAL_CONTAINER_POSITION)).getHeaderHeight();
        return y >= mPagesY + headerHeight;
    }

    // to save actions for searching bugs
    private static void logAction(SlideUp slideUp, String action) {
        // Drops the oldest entry once 15 are stored, so the deque never exceeds ACTION_DEQUE_SIZE.
        if (actionDeque.size() == ACTION_DEQUE_SIZE) {
            // remove the older at the end of the deque
            actionDeque.removeLast();
        }
        // add to the front of the deque
        actionDeque.addFirst(action +
                "\n-slideup-" + Integer.toHexString(System.identityHashCode(slideUp)) +
                ";time-" + actionDateFormat.format(new Date()) +
                "]");
    }

    public static void setExceptionListener(ExceptionListener listener) {
        exceptionListener = listener;
    }

    private static void notifyExceptionListener(String info) {
        // The report is sent only when a listener is registered; the recent action log is appended
        // to the message.
        if (exceptionListener != null) exceptionListener.onException(info + "\n\n" + getActions());
    }

    private void onCurrentPageContainerIndexChanged() {
        // Before the first layout, anchors are applied without animation.
        recalculateAndRepositionAnchor(!mIsFirstLayout);
    }

    private void onLayoutChanged() {
        recalculateAndRepositionAnchor(!mIsFirstLayout);
        // The first call recalculates without animation and then clears the flag, so later layout
        // changes animate the sheet to the updated anchor.
        if (mIsFirstLayout) mIsFirstLayout = false;
    }

    private void onPageContainerLayoutChanged(int changedPageContainerIndex) {
        // Only a relayout of a container that currently shows the current page can change the
        // anchor coordinates, so changes in other containers are ignored.
        final List<Integer> currentPageContainerIndices = findPageContainerIndexByAdapterPageIndex(mCurrentPage);
        for (Integer integer : currentPageContainerIndices) {
            if (changedPageContainerIndex != integer) continue;
            recalculateAndRepositionAnchor(!mIsFirstLayout);
        }
    }

    private void performAnchorSettling(final float vY) {
        // The anchor helper picks the target anchor from the current Y and the rounded vertical
        // velocity; setAnchorInternal then animates there.
        final int anchorType = mAnchorHelper.determineAnchor(mPagesY, (int) vY);
        setAnchorInternal(anchorType, true, (int) vY);
    }

    private void performHorizontalDrag(final float dx) {
        // A drag of dx pixels moves scrollX the other way, since the content follows the finger.
        int newScrollX = getScrollX() - (int) dx;

        // special cases:
        if (newScrollX >= getWidth()) {
            // scrolled to the right side but scrollX must be in interval [-w..w]
            newScrollX -= getWidth();
            shiftLeft();
        } else if (newScrollX <= -getWidth()) {
            // scrolled to the left side but scrollX must be in interval [-w..w]
            newScrollX += getWidth();
            shiftRight();
        }

        // normal situation
        setScrollXInternal(newScrollX);
    }

    private void performPageSettling(final float vX) {
        // do not stay in dragging state
        final int containerPosition = determineSettlePosition(vX);
        // settle the page: go to the new page if necessary
        final int containerIndex = findPageContainerIndexByContainerPosition(containerPosition);
        // The target page is whatever the chosen container already displays; passing its container
        // index lets setCurrentPageInternal animate to that exact container.
        final int pageIndex = mPageIndices[containerIndex];
        setCurrentPageInternal(pageIndex, true, (int) vX, containerIndex);
    }

    private void performVerticalDrag(final float dy) {
        // The new Y is clamped to the anchor range, so a drag cannot push the pages beyond the
        // lowest or highest anchor.
        setPagesY(Utils.clamp(mPagesY + (int) dy, mAnchorHelper.getMin(), mAnchorHelper.getMax()), true);
    }

    private void populatePage(int containerIndex, int pageIndex) {
        final PageContainer pageContainer = mPageContainers.get(containerIndex);
        // An invalid page or a missing adapter leaves the container with empty content and drops
        // its holder, so the next population creates a new one.
        if (pageIndex == INVALID_PAGE_INDEX || mAdapter == null) {
            pageContainer.setContent(new PageContent());
            mPageViewHolders[containerIndex] = null;
        } else {
            PageViewHolder pageViewHolder = mPageViewHolders[containerIndex];
            final int pageType = mAdapter.getPageType(pageIndex);
            // A new holder is created only when the container has none or the page type differs;
            // otherwise the existing views are rebound to the new page index.
            if (pageViewHolder == null || pageViewHolder.getPageType() != pageType) {
                // We create only one pageViewHolder for each containerIndex!
                // PageViewHolder contains the PageContent - one container view can contain only one view with layout:
                // top header, central content and bottom footer.
                logAction(this, "populatePage-beforeCreatePVH: " + adapterToString(mAdapter));
                pageViewHolder = mAdapter.onCreatePageViewHolder(LayoutInflater.from(getContext()), pageContainer.getContentParents(), pageType);
                logAction(this, "populatePage-afterCreatePVH: " + adapterToString(mAdapter));
                // The new holder's content replaces whatever the container showed, and the holder
                // is stored for reuse and for getPageViewHolder.
                pageContainer.setContent(pageViewHolder.getPageContent());
                mPageViewHolders[containerIndex] = pageViewHolder;
            }
            pageViewHolder.setPageIndex(pageIndex);
            // The adapter is checked again because creating the holder calls into the adapter; a
            // null adapter here is reported to the exception listener instead of binding.
            if (mAdapter != null) {
                mAdapter.onBindPageViewHolder(pageViewHolder, pageIndex);
            } else {
                notifyExceptionListener("populatePage - adapter is null when onBindPageViewHolder called!");
            }
        }
    }

    private void recalculateAndRepositionAnchor(final boolean animate) {
        // recalculate anchor coordinates on the page container with current page (but all three containers can have the same page while paginating)
        // onLayout must be already called for pageContainers for anchorHelper to give coordinates we need!
        for (int index : findPageContainerIndexByAdapterPageIndex(mCurrentPage)) {
            if (index == INVALID_PAGE_INDEX) break;
            final PageContainer pageContainer = mPageContainers.get(index);
            // The anchor adapter may be null, and AnchorHelper then recalculates without one.
            mAnchorHelper.recalculateAnchorCoordinates(pageContainer, mAdapter == null ? null : mAdapter.getAnchorAdapter());
            // The current anchor is re-applied so the pages move to its recalculated coordinate,
            // either animated or immediately depending on the argument.
            setAnchorInternal(mCurrentAnchor, animate, 0);
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void repositionPageContainers() {
        // reset x-coordinates of all three containers using mPageContainersPositions
        int w = getWidth();
        for (int i = 0, n = mPageContainers.size(); i < n; ++i) {
            // Places each container one width apart by position: left at -width, centre at 0 and
            // right at +width, for example -1000, 0 and 1000 at width 1000.
            final int x = w * (mPageContainersPositions[i] - CENTRAL_CONTAINER_POSITION);
            PageContainer pageContainer = mPageContainers.get(i);
            pageContainer.setX(x);
        }
    }

    private void repositionPages() {
        // reset page indices and populate pages relative to current page
        for (int containerPosition = 0; containerPosition < mPageContainersPositions.length; ++containerPosition) {
            final int containerIndex = containerPosition;
            final int oldPageIndex = mPageIndices[containerIndex];
            // Containers are visited by index; each one's page comes from its current layout
            // position.
            final int newPageIndex = calculatePageIndex(mPageContainersPositions[containerIndex]);
            // Containers whose page is unchanged keep their views, so only shifted-in pages are
            // rebound.
            if (oldPageIndex == newPageIndex) continue;

            // this page and its layout is not in mPageIndices
            mPageIndices[containerIndex] = newPageIndex;
            populatePage(containerIndex, newPageIndex);
        }
    }

    private void setAnchorInternal(int anchorType, final boolean animate, final int vY) {
        // If the anchor helper lacks the requested anchor, the anchor adapter may substitute
        // another via getFixedAnchor. Its RuntimeException is rethrown with the view's state and
        // action log attached.
        if (!mAnchorHelper.hasAnchor(anchorType) && mAdapter != null) {
            final AnchorAdapter currentAdapter = mAdapter.getAnchorAdapter();
            if (currentAdapter != null) {
                try {
                    anchorType = currentAdapter.getFixedAnchor(anchorType);
                } catch (RuntimeException e) {
                    throw new RuntimeException("getFixedAnchor failed: " + e.toString() + "\nstate: " + stateToString(), e);
                }
            }
        }
        // if (!mAnchorHelper.hasAnchor(anchorType)), then we will set the closed anchor
        final int anchorCoordinate = mAnchorHelper.hasAnchor(anchorType) ? mAnchorHelper.getAnchorCoordinate(anchorType) : mAnchorHelper.getClosedAnchorCoordinate();
        // The type is kept as requested even when only the closed coordinate is used, so
        // mCurrentAnchor may name an anchor the helper does not have.
        setAnchorInternalUnchecked(anchorType, anchorCoordinate, animate, vY);
    }

    private void setAnchorInternalUnchecked(final int anchorType, final int anchorCoordinate, final boolean animate, final int vY) {
        final int oldAnchor = mCurrentAnchor;
        mCurrentAnchor = anchorType;

        // Any anchor other than 0 scrolls every container's content back to its top.
        if (mCurrentAnchor != 0) {
            for (PageContainer pageContainer : mPageContainers) {
                pageContainer.scrollContentToTop();
            }
        }

        // A running vertical settle is stopped so the new one starts from the current mPagesY.
        if (!mVerticalScroller.isFinished()) {
            mVerticalScroller.abortAnimation();
        }
        final int startY = mPagesY;

        // Without animation, or before the first layout, the pages jump straight to the coordinate
        // and the vertical state is left unchanged.
        if (!animate || mIsFirstLayout) {
            setPagesY(anchorCoordinate, true);
        } else {
            final int dy = anchorCoordinate - startY;
            // The duration is distance over speed times 3000, with speed at least the minimum
            // fling velocity, then capped at 400 ms. For example, dy 600 at vY 6000 gives 300 ms,
            // and at vY 0 the result is capped.
            int anchorSettleDuration = Math.round((Math.abs(dy) / (float) Math.max(mMinimumFlingVelocity, Math.abs(vY))) * 3000);
            if (dy != 0) {
                mVerticalDragState = STATE_SETTLING;
                mVerticalScroller.startScroll(0, startY, 0, dy, Math.min(MAX_ANCHOR_SETTLE_DURATION, anchorSettleDuration));
                b0_2.e0(this);
            } else {
                // we are already at that anchor position; no settling needed
                mVerticalDragState = STATE_IDLE;
            }
        }

        // animate pageIndicator
        final boolean visibility = mAdapter != null && mAdapter.getAnchorAdapter().showPageIndicator(mCurrentAnchor);
        // The page indicator fades in or out over 150 ms depending on whether the adapter's anchor
        // adapter shows it at the new anchor; with no adapter, it fades out.
        pageIndicator.animate().alpha(visibility ? 1.0f : 0.0f).setDuration(150).start();

        // Listeners are told only when the anchor type actually changed, not when the same anchor
        // is re-applied.
        if (oldAnchor != mCurrentAnchor) dispatchAnchorChanged();
    }

    private void setCurrentPageInternal(int pageIndex, final boolean animate, final int vX, final int containerIndex) {
        final int oldPage = mCurrentPage;

        // Runs once for each container holding the page; with two pages, that can be both side
        // containers.
        List<Integer> currentPageContainerIndices = findPageContainerIndexByAdapterPageIndex(pageIndex);
        for (int possibleContainerIndex : currentPageContainerIndices) {
            // if currentPageIndex == INVALID_PAGE_INDEX, then containerIndex and possibleContainerIndex should also be -1!
            if (containerIndex >= 0 && containerIndex < mPageIndices.length && mPageIndices[containerIndex] == pageIndex) {
                // If the caller's container holds the page, it wins over the container found by
                // search, so a settle lands on the container the user moved toward.
                possibleContainerIndex = containerIndex;
            }
            boolean doAnimate = animate;
            // A page held by no container (index -1) cannot be scrolled to, so the change is
            // applied immediately by shifting containers.
            if (possibleContainerIndex == -1) doAnimate = false;

            if (mCurrentPage != pageIndex) {
                for (PageContainer pageContainer : mPageContainers) {
                    pageContainer.scrollContentToTop();
                }
            }

            // The animated path scrolls the group to the target container's position. mCurrentPage
            // is updated only when a scroll actually starts, and computeScroll later rotates the
            // containers.
            if (doAnimate) {
                if (!mHorizontalScroller.isFinished()) {
                    mHorizontalScroller.abortAnimation();
                }
                final int containerPosition = mPageContainersPositions[possibleContainerIndex];
                final int startX = getScrollX();
                int endX = 0;
                switch (containerPosition) {
                    case LEFT_CONTAINER_POSITION:
                        endX = -getWidth();
                        break;
                    case CENTRAL_CONTAINER_POSITION:
                        endX = 0;
                        break;
                    case RIGHT_CONTAINER_POSITION:
                        endX = getWidth();
                        break;
                }
                if (startX != endX) {
                    mCurrentPage = pageIndex;
                    mHorizontalDragState = STATE_SETTLING;
                    final int dx = endX - startX;
                    // The duration is distance over speed times 2000, with speed at least the
                    // minimum fling velocity, then capped at 300 ms. For example, dx 1000 at vX
                    // 5000 gives 400, capped to 300.
                    int pageSettleDuration = Math.round((Math.abs(dx) / (float) Math.max(mMinimumFlingVelocity, Math.abs(vX))) * 2000);
                    mHorizontalScroller.startScroll(startX, 0, dx, 0, Math.min(MAX_PAGE_SETTLE_DURATION, pageSettleDuration));
                    b0_2.e0(this);
                }
            } else {
                // reset pageIndices and populate for each containerIndex
                int shift = Utils.mod_distance(mCurrentPage, pageIndex, mPageCount);
                mCurrentPage = pageIndex;
                shiftPageContainers(-shift);
            }
            onCurrentPageContainerIndexChanged();
            if (oldPage != mCurrentPage) dispatchCurrentPageChanged();
        }
        // The indicator is updated even when the page did not change.
        pageIndicator.setActivatedIndicatorIndex(mCurrentPage);
    }

    private void setPagesY(int pagesY, boolean invalidate) {
        // Nothing happens when Y is unchanged, so listeners receive only real position changes.
        if (mPagesY != pagesY) {
            mPagesY = pagesY;
            for (int i = 0, n = mPageContainers.size(); i < n; ++i) {
                mPageContainers.get(i).setY(mPagesY);
            }
            // The indicator follows the pages, offset by the configured top margin.
            pageIndicator.setY(mPagesY + pageIndicatorTopMargin);
            // computeScroll passes false because it requests its own redraw after each scroller
            // step.
            if (invalidate) invalidate();
            dispatchPagesYChanged();
        }
    }

    // scrollX in [-getWidth()..getWidth()] range
    private void setScrollXInternal(final int scrollX) {
        // we make all child sticking in their positions in horizontal direction
        super.scrollTo(scrollX, getScrollY());
        // Children scroll with this group, so the indicator's X is set to scrollX to keep it fixed
        // on screen.
        pageIndicator.setX(scrollX);
    }

    private void shiftLeft() {
        // Runs before scrollX is reduced, so the container mostly in view is the one whose page
        // becomes current. For example, at scrollX 950 that is the right container.
        int containerPosition = determinePageContainerPositionAtCenter();
        int currentPageContainerIndex = findPageContainerIndexByContainerPosition(containerPosition);
        // page index which is currently populated on central-page-container
        int currentPageIndex = mPageIndices[currentPageContainerIndex];
        mCurrentPage = currentPageIndex;
        // Rotates positions so the container that was on the right becomes central;
        // performHorizontalDrag then pulls scrollX back by one width.
        shiftPageContainers(-1);
        pageIndicator.setActivatedIndicatorIndex(mCurrentPage);
        dispatchCurrentPageChanged();
    }

    // shift page containers and reset page indices
    private void shiftPageContainers(int positionShift) {
        // Utils.shiftArray is called with the negated shift; containers are then re-placed and
        // only those whose page changed are repopulated.
        Utils.shiftArray(mPageContainersPositions, -positionShift);
        repositionPageContainers();
        repositionPages();
    }

    private void shiftRight() {
        // This mirrors shiftLeft for scrollX passing -width: the left container's page becomes
        // current, and positions rotate the other way.
        int containerPosition = determinePageContainerPositionAtCenter();
        int currentPageContainerIndex = findPageContainerIndexByContainerPosition(containerPosition);
        // page index which is currently populated on central-page-container
        int currentPageIndex = mPageIndices[currentPageContainerIndex];
        mCurrentPage = currentPageIndex;
        shiftPageContainers(1);
        pageIndicator.setActivatedIndicatorIndex(mCurrentPage);
        dispatchCurrentPageChanged();
    }

    private String stateToString() {
        return "[slideup-" + Integer.toHexString(System.identityHashCode(this)) + ";" +
               "adapter-" + adapterToString(mAdapter) + ";" +
               "oldAdapter-" + adapterToString(mOldAdapter) + ";" +
               "newAdapter-" + adapterToString(mNewAdapter) + ";" +
               "changing-" + mIsChangingAdapter +
               ";time-" + actionDateFormat.format(new Date()) + "]" +
               "\n;last actions:\n" + getActions();
    }


    //////////////////////////////////        Override methods and methods called exclusively during internal operation         //////////////////////////////////

    @Override
    public void computeScroll() {
        boolean needsInvalidate = false;

        // When the vertical settle ends, a pending adapter change is completed, because
        // startAdapterChange waits for the sheet to finish closing.
        if (mVerticalDragState == STATE_SETTLING) {
            if (mVerticalScroller.computeScrollOffset()) {
                setPagesY(mVerticalScroller.getCurrY(), false);
                needsInvalidate = true;
            } else {
                mVerticalDragState = STATE_IDLE;
                if (mIsChangingAdapter) finishAdapterChange();
            }
        }

        // The horizontal scroller is advanced whenever it is running, whatever the horizontal
        // state.
        if (mHorizontalScroller.computeScrollOffset()) {
            setScrollXInternal(mHorizontalScroller.getCurrX());
            needsInvalidate = true;
        } else if (mHorizontalDragState == STATE_SETTLING) {
            mHorizontalDragState = STATE_IDLE;

            final int containerShift;
            if (getScrollX() == getWidth()) {
                containerShift = 1;
            } else if (getScrollX() == -getWidth()) {
                containerShift = -1;
            } else if (getScrollX() == 0) {
                containerShift = 0;
            } else {
                throw new RuntimeException("Invalid scrollX after settling finished: it is not width/-width/0!");
            }

            // The settled container becomes central: scrollX returns to 0 while the positions
            // rotate by the same step, so nothing moves visibly.
            setScrollXInternal(0);
            Utils.shiftArray(mPageContainersPositions, containerShift);
            repositionPageContainers(); // containers must go in their places
            repositionPages(); // correct page IDs for containers
        }

        if (needsInvalidate) b0_2.e0(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The shadow is drawn only when an adapter is set and asks for it.
        if (mAdapter != null && mAdapter.showShadow()) {
            // draw shadow
            // above the container with our center content (not view.getTop())
            final int left = -1 * getWidth();
            final int top = mPagesY - mShadowHeight;
            final int right = 1 * getWidth() * 2;
            final int bottom = mPagesY;
            mShadowDrawable.setBounds(left, top, right, bottom);
            mShadowDrawable.draw(canvas);
        }
    }

    public final int getAnchor() {
        return mCurrentAnchor;
    }

    public final int getPosition() {
        return mPagesY;
    }


    //////////////////////////////////        Lifecycle overrides        //////////////////////////////////

    public int getAnchorHeight(final int anchorType) {
        // only anchors 1 and 2 report their coordinate
        if (anchorType != 1 && anchorType != 2) {
            return 0;
        }
        return mAnchorHelper.getAnchorCoordinate(anchorType);
    }

    final int getCurrentPage() {
        return mCurrentPage;
    }

    // view holders of all containers currently showing the given page, or null if there are none
    final List<PageViewHolder> getPageViewHolder(int pageIndex) {
        // Returns null instead of an empty list when no container shows the page. With two pages,
        // two holders can come back.
        List<Integer> containerIndices = findPageContainerIndexByAdapterPageIndex(pageIndex);
        List<PageViewHolder> result = new ArrayList<>();
        for (int containerIndex : containerIndices) {
            if (containerIndex != -1) result.add(mPageViewHolders[containerIndex]);
        }
        if (result.size() == 0) return null;
        return result;
    }

    @Override
    public int getNestedScrollAxes() {
        return mNestedScrollingParentHelper.a();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // position of view is always (0;0) relative to its parent (for this and all our subviews)

        final int width = getWidth();
        final int height = getHeight();

        for (int i = 0, n = mPageContainers.size(); i < n; ++i) {
            mPageContainers.get(i).layout(0, 0, width, height);
        }

        repositionPageContainers();

        // The indicator is laid out at its measured size from the origin; its position comes from
        // setX and setY.
        pageIndicator.layout(0, 0, pageIndicator.getMeasuredWidth(), pageIndicator.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // all three subcontainers get the same dimensions and are stacked upon each other
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each container receives the same measure specs as this view, so all three match its
        // size.
        for (int i = 0, n = mPageContainers.size(); i < n; ++i) {
            final PageContainer pageContainer = mPageContainers.get(i);
            pageContainer.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // the indicator gets the offered width but only an AT_MOST constraint for its height
        int offeredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The indicator may use at most the offered height, so it cannot be forced to fill the
        // view.
        pageIndicator.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(offeredHeight, MeasureSpec.AT_MOST));
    }


    //////////////////////////////////        Nested scroll via scrolling children        //////////////////////////////////

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Flings left over after the child has scrolled are not used to move the sheet.
        return false;
    }

    /**
     * The Y velocity's sign acts as dy, so a fling is consumed exactly when a scroll in that
     * direction would be.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // the fling is consumed whenever the nested scroll would be consumed
        return consumeNestedScroll(target.getScrollY(), (int) velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Nested scrolls are ignored while an adapter change is in progress.
        if (mIsChangingAdapter) return;

        final int scrollY = target.getScrollY();
        // When the sheet rests at anchor 0 and the child can still scroll, the child keeps the
        // scroll.
        if (!consumeNestedScroll(scrollY, dy)) return;

        // The child is told the whole vertical delta was used, so it does not scroll while the
        // sheet is moving.
        consumed[1] = dy;

        // The pages move only in nested mode, and they track finger movement from the touch
        // handler rather than dy. For example, with mLastTouchY 500 and mLastNestedTouchY 480, the
        // pages move down 20 px, clamped to the anchor range.
        if (mNestedScrollState == NESTED_SCROLL_ENABLED) {
            // the pages follow the finger movement rather than dy
            if (mFirstNestedScroll) {
                mFirstNestedScroll = false;
                mLastNestedTouchY = mLastTouchY;
            }
            int diff = Math.round(mLastTouchY - mLastNestedTouchY);
            mLastNestedTouchY = mLastTouchY;
            setPagesY(Utils.clamp(mPagesY + diff, mAnchorHelper.getMin(), mAnchorHelper.getMax()), true);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // no-op
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        // The accepted axes are passed to the nested scrolling helper, and getNestedScrollAxes
        // reads from it.
        mNestedScrollingParentHelper.b(child, target, nestedScrollAxes); // remember the execution of this method for the onStopNestedScroll method
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepting every nested scroll lets onNestedPreScroll decide per step whether the sheet
        // or the child moves.
        mFirstNestedScroll = true; // each nested scroll should start anew

        // we always support nested scroll starting from the child, whatever the axes
        return true;
    }

    /**
     * a scrolling child is scrolling no more
     */
    @Override
    public void onStopNestedScroll(View target) {
        mNestedScrollingParentHelper.d(target); // finish the execution of the method started in onNestedScrollAccepted
    }


    //////////////////////////////////        ACTIONS         //////////////////////////////////

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Events are not intercepted during an adapter change or without an adapter, so children
        // receive them.
        if (mIsChangingAdapter || mAdapter == null) return false;

        final int action = B_2.a(ev);

        // Always handle the case of the touch gesture being complete.
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                // handled the same way as ACTION_UP
            case MotionEvent.ACTION_UP: {

                // A tracker is created if none exists, so the velocity can be read even when no
                // move was recorded.
                if (mVelocityTracker == null) initVelocityTracker();

                // Release the drag.
                final boolean wasDragging = mNestedScrollState == NESTED_SCROLL_ENABLED;
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                float vertVelocity = mVelocityTracker.getYVelocity();

                mHorizontalDragState = STATE_IDLE;
                mVerticalDragState = STATE_IDLE;
                mActivePointerId = INVALID_POINTER_ID;
                recycleVelocityTracker();

                if (wasDragging) performAnchorSettling(vertVelocity);

                break;
            }

            case MotionEvent.ACTION_DOWN: {
                // Each gesture starts with nested mode undefined.
                mNestedScrollState = NESTED_SCROLL_UNDEFINED;

                // Remember where the motion event started
                initOrResetVelocityTracker();
                final int index = ev.getActionIndex();
                final float x = ev.getX(index);
                final float y = ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                mLastTouchX = x;
                mInitialTouchX = x;
                mLastTouchY = y;
                mInitialTouchY = y;
                // Both flags are recomputed for each new gesture; onTouchEvent and later moves
                // rely on them.
                mTouchStartedOutside = y < mPagesY;
                mTouchStartedInNestedScrollView = isTouchInsideScrollView(y);

                if (mTouchStartedOutside) break;

                final boolean isHorizontalSettling = mHorizontalDragState == STATE_SETTLING;
                final boolean isVerticalSettling = mVerticalDragState == STATE_SETTLING;

                // When both directions are settling, the touch is not intercepted.
                if (isHorizontalSettling && isVerticalSettling) break;

                // The user has placed finger onto the screen with purpose to dragging in order to navigate between pages
                if (isHorizontalSettling) {
                    // A touch during a horizontal settle stops the animation and continues as a
                    // horizontal drag, letting the user catch the pages mid-flight.
                    mHorizontalScroller.abortAnimation();
                    mHorizontalDragState = STATE_DRAGGING;
                } else if (isVerticalSettling && Math.abs(mPagesY - mVerticalScroller.getFinalY()) > mTouchSlop) {
                    // do not intercept if user is settling vertically nearby to the prospective anchor
                    mVerticalScroller.abortAnimation();
                    // A touch that stops the vertical settle inside the scrolling area hands the
                    // movement to nested scrolling; elsewhere it becomes a direct vertical drag.
                    if (isTouchInsideScrollView(y)) {
                        mVerticalDragState = STATE_IDLE;
                        mNestedScrollState = NESTED_SCROLL_ENABLED;
                    } else {
                        mVerticalDragState = STATE_DRAGGING;
                    }
                }

                if (isDragging()) return true;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // An active drag keeps every move intercepted.
                if (isDragging()) return true;

                // user is not dragging anything
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER_ID) break;

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) break;

                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                mLastTouchX = x;
                mLastTouchY = y;

                initVelocityTracker();
                mVelocityTracker.addMovement(ev);

                // already consumed nested swipe-up gesture, while touch was on the scrolling child
                if (mNestedScrollState == NESTED_SCROLL_ENABLED) break;

                final float xDiff = Math.abs(x - mInitialTouchX);
                final float yDiff = Math.abs(y - mInitialTouchY);

                final boolean isXOverSlop = xDiff > mTouchSlop;
                final boolean isYOverSlop = yDiff > mTouchSlop;

                // Below the slop in both directions, it is not yet clear which way the gesture
                // goes.
                if (!(isXOverSlop || isYOverSlop)) break;

                // Mostly vertical movement, or any movement with only one page, is vertical. It
                // goes to the child through nested scrolling when the touch began in the scrolling
                // area; otherwise it is intercepted and the drag state is set by onTouchEvent.
                if (yDiff > xDiff || !canDragHorizontally()) {
                    if (mTouchStartedInNestedScrollView) {
                        // do not intercept the vertical motion on the children
                        mNestedScrollState = NESTED_SCROLL_ENABLED;
                        break;
                    }
                    return true;
                } else if (xDiff > yDiff) {
                    mNestedScrollState = NESTED_SCROLL_DISABLED;
                    return true;
                }

                break;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an adapter, or during an adapter change, touches are not consumed.
        if (mIsChangingAdapter || mAdapter == null) return false;

        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_CANCEL: {
                mHorizontalDragState = STATE_IDLE;
                mVerticalDragState = STATE_IDLE;
                mActivePointerId = INVALID_POINTER_ID;
                recycleVelocityTracker();

                // A cancelled gesture settles both axes with zero velocity to the nearest anchor
                // and page.
                performAnchorSettling(0);
                performPageSettling(0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                initVelocityTracker();
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                float horizVelocity = mVelocityTracker.getXVelocity(mActivePointerId);
                float vertVelocity = mVelocityTracker.getYVelocity(mActivePointerId);
                // A velocity counts as a fling only when that axis was being dragged and the speed
                // reaches the minimum fling velocity; otherwise the settle uses zero.
                if (mHorizontalDragState != STATE_DRAGGING || Math.abs(horizVelocity) < mMinimumFlingVelocity) {
                    // no horizontal flinging of the pages
                    horizVelocity = 0;
                }
                if (mVerticalDragState != STATE_DRAGGING || Math.abs(vertVelocity) < mMinimumFlingVelocity) {
                    // no vertical flinging of anchors
                    vertVelocity = 0;
                }
                // A release without a vertical drag on a gesture that began above the pages opens
                // to anchor 2 when that anchor exists.
                final boolean twoStepOpening = mVerticalDragState == STATE_IDLE && mAnchorHelper.hasAnchor(2) && mTouchStartedOutside;
                // A release on the pages without any drag counts as a tap and is reported to the
                // adapter as a header click.
                final boolean openIfStart = mVerticalDragState == STATE_IDLE && mHorizontalDragState == STATE_IDLE && !mTouchStartedOutside;

                // Drag states are cleared before settling, so the settle methods can set their own
                // states.
                mHorizontalDragState = STATE_IDLE;
                mVerticalDragState = STATE_IDLE;
                mActivePointerId = INVALID_POINTER_ID;
                recycleVelocityTracker();

                // Pages always settle on release, with zero velocity unless a horizontal fling
                // qualified.
                performPageSettling(horizVelocity);
                if (twoStepOpening) {
                    setAnchor(2);
                } else if (openIfStart) {
                    if (mAdapter != null) mAdapter.onHeaderClicked(); // propagate event to our host
                } else {
                    performAnchorSettling(vertVelocity);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                final int index = ev.getActionIndex();
                final float x = ev.getX(index);
                final float y = ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                mLastTouchX = x;
                mInitialTouchX = x;
                mLastTouchY = y;
                mInitialTouchY = y;
                mTouchStartedOutside = y < mPagesY;
                mTouchStartedInNestedScrollView = isTouchInsideScrollView(y);
                // A touch above the pages is reported to the adapter and not consumed here.
                if (mTouchStartedOutside) {
                    if (mAdapter != null) mAdapter.onTouchDownOutside(); // propagate event to our host
                    return false;
                }
                // Velocity tracking starts only for touches on the pages.
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                break;
            }

            // A second finger takes over as the active pointer, and the last position is reset so
            // the next move does not jump.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mLastTouchX = ev.getX(index);
                mLastTouchY = ev.getY(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // When the active finger lifts, the other of the first two pointers takes
                    // over: index 1 if index 0 lifted, otherwise index 0.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = mActivePointerId;
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                // Moves from a pointer no longer in the event are ignored.
                if (pointerIndex == -1) break;

                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;

                mLastTouchX = x;
                mLastTouchY = y;

                initVelocityTracker();
                mVelocityTracker.addMovement(ev);

                if (!isDragging()) {
                    // A gesture that began above the pages has its X motion ignored, so it can
                    // only start a vertical drag.
                    float xDiff = mTouchStartedOutside ? 0 : x - mInitialTouchX;
                    float yDiff = y - mInitialTouchY;
                    // A drag starts when X passes the slop and paging is possible, or when Y
                    // passes the slop.
                    if (Math.abs(xDiff) > mTouchSlop && canDragHorizontally() || Math.abs(yDiff) > mTouchSlop) {
                        // the larger diff decides the drag direction
                        final boolean isXOverSlop = Math.abs(xDiff) > Math.abs(yDiff) && canDragHorizontally();

                        if (isXOverSlop) {
                            mHorizontalDragState = STATE_DRAGGING;
                        } else {
                            mVerticalDragState = STATE_DRAGGING;
                        }

                        // The first step applies the full movement since the touch began, minus
                        // the slop. For example, a 40 px move with a 16 px slop applies 24 px, so
                        // the pages move smoothly from where dragging began.
                        float finalDiff = isXOverSlop ? xDiff : yDiff;
                        if (finalDiff > 0) {
                            finalDiff -= mTouchSlop;
                        } else {
                            finalDiff += mTouchSlop;
                        }

                        // the first drag step starts from the slop threshold
                        if (isXOverSlop) {
                            dx = finalDiff;
                        } else {
                            dy = finalDiff;
                        }
                    }
                }

                // Only the axis being dragged moves; the other axis's delta is discarded.
                if (mHorizontalDragState == STATE_DRAGGING) performHorizontalDrag(dx);

                if (mVerticalDragState == STATE_DRAGGING) performVerticalDrag(dy);

                break;
            }
        }

        // Every event that reaches this point is consumed, including those with no matching case.
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // intentionally ignored: children cannot stop this view from intercepting
    }

    /**
     * The inherited scroll position changes only through setScrollXInternal, which calls
     * super.scrollTo directly.
     */
    @Override
    public void scrollTo(int x, int y) {
        // external scrolling is ignored; scrolling goes through setScrollXInternal
    }

    //////////////////////////////        ADAPTER AND ANCHOR CHANGES TO NEW VIEW-HOLDERS        //////////////////////////////

    private void finishAdapterChange() {
        // Overloads without a wiggle argument pass false.
        finishAdapterChange(false);
    }

    private void startAdapterChange(final SlideUpAdapter adapter) {
        startAdapterChange(adapter, false);
    }

    final void setAdapter(final SlideUpAdapter adapter) {
        setAdapter(adapter, false);
    }

    private void finishAdapterChange(final boolean wiggle) {
        logAction(this, "finishAdapterChange");

        // These checks require the sheet to be closed and at rest; otherwise an exception carrying
        // the state and action log is thrown.
        if (!mVerticalScroller.isFinished()) {
            throw new RuntimeException("!mVerticalScroller.isFinished()\n" + stateToString());
        }
        if (mPagesY != mAnchorHelper.getClosedAnchorCoordinate()) {
            throw new RuntimeException("mPagesY != mAnchorHelper.getClosedAnchorCoordinate()\n" + stateToString());
        }
        if (mCurrentAnchor != Anchor.TYPE_CLOSED) {
            throw new RuntimeException("mCurrentAnchor != Anchor.TYPE_CLOSED\n" + stateToString());
        }

        if (mOldAdapter != null) {
            // The outgoing adapter gets state 2 and the new adapter gets state 1 below.
            mOldAdapter.setState(2);
        }
        mAdapter = mNewAdapter;
        mOldAdapter = null;
        mNewAdapter = null;

        // Paging is reset so the first page of the new adapter starts centred, with no stale
        // scroll or animation.
        setScrollXInternal(0);
        if (!mHorizontalScroller.isFinished()) {
            mHorizontalScroller.abortAnimation();
        }
        mCurrentPage = 0;
        mPageCount = 0;

        // Positions return to the identity, and every container is marked empty without a holder,
        // so repositionPages rebinds all of them.
        for (int i = 0; i < mPageContainersPositions.length; i++) {
            mPageContainersPositions[i] = i;
            mPageIndices[i] = -1;
            mPageViewHolders[i] = null;
        }

        if (mAdapter != null) {
            mPageCount = mAdapter.getPagesCount();
            mAdapter.setState(1);
            // The flag is cleared before pages are bound, so setAnchor and setCurrentPage calls
            // from here on act directly instead of being stored.
            mIsChangingAdapter = false;
            int oldAnchor = mCurrentAnchor;
            // The page and anchor recorded by setCurrentPage and setAnchor during the change are
            // applied now.
            mCurrentPage = mNewAdapterPageIndex;
            mCurrentAnchor = mNewAdapterAnchorType;
            repositionPages();

            recalculateAndRepositionAnchor(true);

            if (oldAnchor != mCurrentAnchor) {
                dispatchAnchorChanged();
            }
        } else {
            // With no new adapter, every container is emptied.
            for (PageContainer pageContainer : mPageContainers) {
                pageContainer.setContent(new PageContent());
            }
        }
        // Pending requests reset to page 0 and the closed anchor for the next change.
        mNewAdapterPageIndex = 0;
        mNewAdapterAnchorType = Anchor.TYPE_CLOSED;

        // The indicator shows one dot per page only with more than one page, unless wiggle forces
        // the count to be shown.
        pageIndicator.setIndicatorCount(mPageCount > 1 || wiggle ? mPageCount : 0);
        pageIndicator.setActivatedIndicatorIndex(mCurrentPage);

        mIsChangingAdapter = false;
    }

    private void startAdapterChange(final SlideUpAdapter newAdapter, final boolean wiggle) {
        logAction(this, "startAdapterChange. current: " + adapterToString(mAdapter) + ", new: " + adapterToString(newAdapter));

        // A newer change replaces one still pending; the adapter that never got installed receives
        // state 2.
        if (mIsChangingAdapter && mNewAdapter != null) {
            mNewAdapter.setState(2);
        }
        mIsChangingAdapter = true;

        // When changes overlap, mAdapter is already null, so mOldAdapter keeps the adapter
        // actually shown.
        if (mAdapter != null) mOldAdapter = mAdapter;
        mNewAdapter = newAdapter;
        // With mAdapter null, touches are ignored and pages are not rebound until the change
        // finishes.
        mAdapter = null;

        if (mOldAdapter != null) {
            mOldAdapter.setState(0);
        }

        // The sheet is animated closed; the new adapter is installed only once it rests at the
        // closed coordinate.
        setAnchorInternalUnchecked(Anchor.TYPE_CLOSED, mAnchorHelper.getClosedAnchorCoordinate(), true, 0);

        // if animation was not started, the change can be finished right away
        if (mVerticalDragState == STATE_IDLE) {
            finishAdapterChange(wiggle);
        }
    }

    final void setAdapter(final SlideUpAdapter newAdapter, final boolean wiggle) {
        startAdapterChange(newAdapter, wiggle);
    }

    final void setAnchor(final int anchorType) {
        // During an adapter change, the anchor is stored and applied by finishAdapterChange.
        if (mIsChangingAdapter) {
            mNewAdapterAnchorType = anchorType;
        } else {
            setAnchorInternal(anchorType, true, 0);
        }
    }

    final void setCurrentPage(int pageIndex) {
        // During an adapter change, the page is stored. Otherwise INVALID_PAGE_INDEX as the
        // container index makes setCurrentPageInternal use the first container found to hold the
        // page.
        if (mIsChangingAdapter) {
            mNewAdapterPageIndex = pageIndex;
        } else {
            setCurrentPageInternal(pageIndex, true, 0, INVALID_PAGE_INDEX);
        }
    }

    /**
     * Only one position listener is kept; setting another replaces it, and null removes it.
     */
    public final void setPositionListener(final PositionListener positionListener) {
        mPositionListener = positionListener;
    }

    /**
     * Receives error reports from every SlideUp instance, each with the recent action log
     * appended.
     */
    public interface ExceptionListener {
        void onException(String info);
    }

    /**
     * Notified after the adapter for anchor and page changes, and on every actual change of the
     * pages' Y coordinate.
     */
    public interface PositionListener {
        void onAnchorChanged(int anchor);

        void onPageChanged(int page);

        void onPositionChanged(int position);
    }
}
