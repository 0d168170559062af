/*
 * Lays out one slide-up page as a vertical stack: a header frame sized to its content above a
 * scroll view that takes the remaining height. setContent moves the page's header and body views
 * into those two parents and applies the page's colours and divider flag. A layout listener
 * compares the header and body heights with the last values it saw and calls the registered
 * listener only when either one changes, so anchors are recalculated once per real size change.
 * When the divider flag is set, draw paints a divider at the top of the scroll view and a shadow
 * below it that fades in as the body scrolls.
 */
package com.valsaren.components.slideup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.valsaren.components.ComponentResources;

final class PageContainer extends LinearLayout
{
	private static final String TAG = "PageContainer";

	interface PageContentLayoutChangeListener
	{
		void onPageContentLayoutChanged();
	}

	private final FrameLayout mHeaderParent;
	private final NestedScrollView mBodyScrollView;
	private PageContent mPageContent;

	private PageContentLayoutChangeListener mListener = null;

	private boolean mDrawDivider = false;
	private final Drawable mShadowDrawable = ContextCompat.getDrawable(getContext(), ComponentResources.drawable.shadow_below);
	/**
	 * 6 dp converted to pixels, for example 12 px at density 2; it sets both the shadow's height
	 * and how fast the shadow fades in.
	 */
	private final int mShadowHeight = Math.round(6 * getResources().getDisplayMetrics().density);

	private final Drawable mDividerDrawable = ContextCompat.getDrawable(getContext(), ComponentResources.drawable.divider);
	/**
	 * At least 1 px, so the divider still shows on screens where 1 dp rounds down to 0.
	 */
	private final int mDividerHeight = Math.max(1, Math.round(1 * getResources().getDisplayMetrics().density));

	/**
	 * Heights seen at the last layout; the layout listener compares against them so that an
	 * unchanged layout does not notify again.
	 */
	private int mHeaderHeight = 0, mBodyHeight = 0;

	public PageContainer(Context context)
	{
		this(context, (AttributeSet)null);
	}

	public PageContainer(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PageContainer(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		mHeaderParent = new FrameLayout(context);
		mHeaderParent.setLayoutParams(createHeaderParentLayoutParams());

		mBodyScrollView = new NestedScrollView(context);
		mBodyScrollView.setLayoutParams(createBodyScrollViewLayoutParams());
		mBodyScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		addView(mHeaderParent);
		addView(mBodyScrollView);

		addOnLayoutChangeListener(new OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				int headerHeight = getHeaderHeight();
				int bodyHeight = getBodyHeight();

				// Layout passes that keep both heights, such as plain moves, are ignored.
				if (headerHeight != mHeaderHeight || bodyHeight != mBodyHeight)
				{
					mHeaderHeight = headerHeight;
					mBodyHeight = bodyHeight;

					notifyRecalculateAnchors();
				}
			}
		});
	}

	private static LinearLayout.LayoutParams createBodyScrollViewLayoutParams()
	{
		// Zero height with weight 1 makes the scroll view fill whatever height the header leaves.
		return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
	}

	private static LinearLayout.LayoutParams createHeaderParentLayoutParams()
	{
		LinearLayout.LayoutParams result = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		result.gravity = Gravity.CENTER;
		return result;
	}

	private void notifyRecalculateAnchors()
	{
		if (mListener != null)
		{
			mListener.onPageContentLayoutChanged();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if (mDrawDivider)
		{
			// draw divider line and shadow under it
			// calculate shadow's alpha
			int alpha = mBodyScrollView.getScrollY() * 255 / (mShadowHeight * 2);
			// Alpha grows with the scroll offset over twice the shadow height: with a 12 px
			// shadow, scrollY 12 gives 12*255/24 = 127, and scrollY 24 or more is clamped to 255.
			alpha = Utils.clamp(alpha, 0, 255);

			// boundaries
			int scrollViewTop = mBodyScrollView.getTop();

			int boundaryTop = scrollViewTop;
			int boundaryLeft = 0;
			int boundaryBottom = scrollViewTop + mDividerHeight;
			int boundaryRight = getWidth();
			mDividerDrawable.setBounds(boundaryLeft, boundaryTop, boundaryRight, boundaryBottom);
			mDividerDrawable.draw(canvas);

			// An alpha of 0 or 1, meaning the body is at or very near its top, draws no shadow.
			if (alpha > 1)
			{
				// The shadow starts just under the divider.
				boundaryTop = scrollViewTop + mDividerHeight;
				boundaryBottom = scrollViewTop + mDividerHeight + mShadowHeight;
				mShadowDrawable.setBounds(boundaryLeft, boundaryTop, boundaryRight, boundaryBottom);
				mShadowDrawable.setAlpha(alpha);
				mShadowDrawable.draw(canvas);
			}
		}
	}

	/**
	 * Returns the anchor's bottom edge, top plus height, in the coordinates of its direct parent;
	 * returns 0 when there is no content, no body or no view with that id.
	 */
	public int getBodyAnchorHeight(int id)
	{
		View body = mPageContent == null ? null : mPageContent.getBody();
		if (body == null)
		{
			return 0;
		}
		View anchor = body.findViewById(id);
		if (anchor == null)
		{
			return 0;
		}

		return anchor.getTop() + anchor.getHeight();
	}

	public int getBodyHeight()
	{
		View body = mPageContent == null ? null : mPageContent.getBody();
		if (body == null)
		{
			return 0;
		}

		return body.getHeight();
	}

	public PageContent getContent()
	{
		return mPageContent;
	}

	/**
	 * Builds a new wrapper on each call, around the same two parent views that setContent fills.
	 */
	public PageContentParents getContentParents()
	{
		return new PageContentParents(mHeaderParent, mBodyScrollView);
	}

	public int getHeaderHeight()
	{
		View header = mPageContent == null ? null : mPageContent.getHeader();
		if (header == null)
		{
			return 0;
		}

		return header.getHeight();
	}

	public void scrollContentToTop()
	{
		mBodyScrollView.smoothScrollTo(0, 0);
	}

	public void setContent(PageContent pageContent)
	{
		// Cached heights are reset so that the first layout of the new content notifies the
		// listener whenever its heights are nonzero.
		mHeaderHeight = 0;
		mBodyHeight = 0;

		mPageContent = pageContent;

		// Old views are removed first; a null header or body leaves its parent empty.
		mHeaderParent.removeAllViews();
		mBodyScrollView.removeAllViews();

		// pageContent must not be null, since its getters are called without a check.
		View header = mPageContent.getHeader();
		View body = mPageContent.getBody();

		if (header != null)
		{
			mHeaderParent.addView(header);
		}
		if (body != null)
		{
			mBodyScrollView.addView(body);
		}

		updateBackgroundColor();
		mDrawDivider = mPageContent.shouldDrawDivider();
	}

	final void setPageContentLayoutChangeListener(PageContentLayoutChangeListener listener)
	{
		mListener = listener;
	}

	/**
	 * Needs content to have been set, because it reads both colours from it.
	 */
	public void updateBackgroundColor()
	{
		mHeaderParent.setBackgroundColor(mPageContent.getHeaderBackgroundColor());
		mBodyScrollView.setBackgroundColor(mPageContent.getBodyBackgroundColor());
	}
}
