/*
 * Shrinks the text of a TextView so it fits inside the view's padded area. Each change to the
 * text, size, line limit, minimum size or cache setting calls adjustTextSize, which sets the
 * available rectangle and then binary-searches pixel sizes between the minimum and the requested
 * maximum. The search asks mSizeTester whether each size fits; the tester lays the text out on the
 * shared mPaint and mTextRect. The chosen size is applied through super.setTextSize in pixels.
 * Found sizes are cached by text length in mTextCachedSizes, and each setting that changes the fit
 * clears that cache first.
 */
package com.valsaren.components.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.valsaren.components.ComponentResources;

public class AutoResizeTextView extends TextView {
	/**
	 * Returns a negative value when the text at suggestedSize fits availableSpace and a positive
	 * one when it does not, and the search moves up or down on that sign.
	 */
	private interface SizeTester {
		public int onTestSize(int suggestedSize, RectF availableSpace);
	}

	/**
	 * Stored in mMaxLines to mean the line count is not capped; getMaxLines returns it in place of
	 * TextView's own value.
	 */
	private static final int NO_LINE_LIMIT = -1;

	private RectF mAvailableSpaceRect;
	/**
	 * Maps a text length to the size found for it, so texts of equal length reuse one result; a
	 * stored 0 reads as no entry.
	 */
	private SparseIntArray mTextCachedSizes;
	private TextPaint mPaint;
	/**
	 * Upper bound of the search in pixels, taken from the text size at initialization or from
	 * setTextSize.
	 */
	private float mMaxTextSize;
	private float mSpacingMult = 1.0f;
	private float mSpacingAdd = 0.0f;
	private float mMinTextSize = 10;
	private boolean mEnableSizeCache = true;
    private int mWidthLimit;
    /**
     * Line limit read by getMaxLines; initialize turns 0 into NO_LINE_LIMIT but keeps any value
     * already set through setMaxLines, setLines or setSingleLine.
     */
    private int mMaxLines;
    /**
     * Stays false while the superclass constructor runs, and adjustTextSize returns early until it
     * is true.
     */
    private boolean mInitiallized;

	private final SizeTester mSizeTester = new SizeTester() {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public int onTestSize(int suggestedSize, RectF availableSPace) {
			// Writes to the shared mPaint, so after a search the paint holds the last size tried,
			// not the chosen one.
			mPaint.setTextSize(suggestedSize);
			String text = getText().toString();
			// A single line is measured without wrapping: its height is the font's line spacing
			// and its width is the advance of the whole text.
			if (getMaxLines() == 1) {
				mTextRect.bottom = mPaint.getFontSpacing();
				mTextRect.right = mPaint.measureText(text);
			} else {
				// Wraps at mWidthLimit with the values passed to setLineSpacing, so the height
				// matches how the view spaces its lines.
				StaticLayout layout = new StaticLayout(text, mPaint, mWidthLimit,
						Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
				// More wrapped lines than allowed counts as too big, whatever the height.
				if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines())
					return 1;
				mTextRect.bottom = layout.getHeight();
				// The text's width is its widest line, not the wrap width.
				int maxWidth = -1;
				for (int i = 0; i < layout.getLineCount(); i++) 
					if (maxWidth < layout.getLineWidth(i))
						maxWidth = (int) layout.getLineWidth(i);
				mTextRect.right = maxWidth;
			}

			// Moves the box to the origin so contains compares sizes only, against availableSpace,
			// which also starts at 0,0.
			mTextRect.offsetTo(0, 0);
			if (availableSPace.contains(mTextRect))
				return -1;
			else
				return 1;
		}
	};
	/**
	 * Assigned during construction, before mSizeTester can be called, even though it is declared
	 * after the tester.
	 */
	private RectF mTextRect = new RectF();

	public AutoResizeTextView(Context context) {
		super(context);
        
		initialize();
	}

	private void initialize() {
		// A copy of the view's paint, so test sizes set on it do not change the drawn text.
		mPaint = new TextPaint(getPaint());
		mMaxTextSize = getTextSize();
		mAvailableSpaceRect = new RectF();
		mTextCachedSizes = new SparseIntArray();
		
		if (mMaxLines == 0)
			mMaxLines = NO_LINE_LIMIT;

		mInitiallized = true;	    
    }

	@Override
	public void setSingleLine() {
		super.setSingleLine();
		mMaxLines = 1;
		if (mTextCachedSizes != null)
			mTextCachedSizes.clear();
		reAdjust();
	}
	
    @Override
    public void setTextSize(float size) {
		// Stores size as the pixel upper bound without unit conversion, then reruns the search
		// from an empty cache.
		mMaxTextSize = size;
		mTextCachedSizes.clear();
		adjustTextSize(getText().toString());
    }

	@Override
	public void setSingleLine(boolean singleLine) {
		super.setSingleLine(singleLine);
		if (singleLine) 
			mMaxLines = 1;
		else 
			mMaxLines = NO_LINE_LIMIT;
		if (mTextCachedSizes != null)
			mTextCachedSizes.clear();
		reAdjust();
	}

    
	@Override
	public void setTextSize(int unit, float size) {
		Context c = getContext();
		Resources r;
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();
		// Converts to pixels with the display metrics; for example, 20 in COMPLEX_UNIT_DIP at
		// density 2 gives 40 px as the new upper bound.
		mMaxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		mTextCachedSizes.clear();
		adjustTextSize(getText().toString());
	}

	private void initialize(Context context, AttributeSet attrs) {
		mPaint = new TextPaint(getPaint());
		mMaxTextSize = getTextSize();
		mAvailableSpaceRect = new RectF();
		mTextCachedSizes = new SparseIntArray();
		
		if (mMaxLines == 0)
			mMaxLines = NO_LINE_LIMIT;
		
		// Reads minTextSize from XML in pixels and keeps 10 px when the attribute is absent.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ComponentResources.styleable.AutoResizeTextView, 0, 0);
		try {
			mMinTextSize = a.getDimensionPixelSize(ComponentResources.styleable.AutoResizeTextView_minTextSize, (int) mMinTextSize);
		} finally {
			a.recycle();
		}

		mInitiallized = true;		
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);

	}

	private void adjustTextSize(String text) {
        if(!mInitiallized)
            return;
        
		int startSize = (int) mMinTextSize;
		// Measured sizes are 0 before the first measure, which gives an empty rectangle until
		// onSizeChanged runs this again.
		int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
		mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (getTypeface() != null) {
			int tf = getTypeface().getStyle(); 
			// Bold text gets 5% less width; for example, 200 px becomes 190 once the compound
			// assignment truncates the result back to int.
			if (tf == Typeface.BOLD || tf == Typeface.BOLD_ITALIC) 
				mWidthLimit *= 0.95;
		}
		mAvailableSpaceRect.right = mWidthLimit;
		mAvailableSpaceRect.bottom = heightLimit;
		// Applied in pixels through super, so the overrides here do not overwrite mMaxTextSize.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, efficientTextSizeSearch(startSize, (int) mMaxTextSize,
				mSizeTester, mAvailableSpaceRect));
	}

	private static int binarySearch(int start, int end, SizeTester sizeTester,
			RectF availableSpace) {
		// end is exclusive because hi starts at end - 1. Trace with start 10, end 30 and sizes up
		// to 22 fitting: mid 19 fits, so lo becomes 20; mid 24 fails, so hi and lastBest become
		// 23; mid 21 fits, so lo becomes 22; mid 22 fits, so lastBest becomes 22 and lo 23; mid 23
		// fails, so hi and lastBest become 22; the loop ends and returns 22.
		int lastBest = start, lo = start, hi = end - 1, mid = 0;
		while (lo <= hi) {
			mid = (lo + hi) >>> 1;
			int midValCmp = sizeTester.onTestSize(mid, availableSpace);
			if (midValCmp < 0) {
				lastBest = lo;
				lo = mid + 1;
			} else if (midValCmp > 0) {
				hi = mid - 1;
				lastBest = hi;
			} else {
				// mSizeTester never returns 0, so the search ends only when the loop runs out.
				return mid;
			}
		}
		return lastBest;
	}

	private int efficientTextSizeSearch(int start, int end,
			SizeTester sizeTester, RectF availableSpace) {
		if (!mEnableSizeCache) 
			return binarySearch(start, end, sizeTester, availableSpace);

		String text = getText().toString();
		// Keyed by length only, so "12:30" and "ab:cd" share one cached size.
		int key = (text == null) ? 0 : text.length();
		int size = mTextCachedSizes.get(key);
		// A cached size skips the search; a 0 from the map means there is no entry.
		if (size != 0)
			return size;
		size = binarySearch(start, end, sizeTester, availableSpace);
		mTextCachedSizes.put(key, size);
		return size;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		reAdjust();
	}
	
	private void reAdjust() {
		adjustTextSize(getText().toString());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Cleared before the early return below, so even a same-size call drops cached results.
		mTextCachedSizes.clear();
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == oldw && h == oldh) 
			return;
		reAdjust();
	}

	public void enableSizeCache(boolean enable) {
		mEnableSizeCache = enable;
		mTextCachedSizes.clear();
		reAdjust();
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		// Kept for the StaticLayout in mSizeTester; no new search runs here.
		super.setLineSpacing(add, mult);
		mSpacingMult = mult;
		mSpacingAdd = add;
	}
	
	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		mMaxLines = lines;
		if (mTextCachedSizes != null)
			mTextCachedSizes.clear();
		reAdjust();
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		mMaxLines = maxlines;
		if (mTextCachedSizes != null)
			mTextCachedSizes.clear();
		reAdjust();
	}
	
	/**
	 * Returns the tracked limit, so mSizeTester sees 1 for single line and -1 for no limit.
	 */
	@Override
	public int getMaxLines() {
		return mMaxLines;
	}

	public void setMinTextSize(int minTextSize) {
		mMinTextSize = minTextSize;
		if (mTextCachedSizes != null)
			mTextCachedSizes.clear();
		reAdjust();
	}

	@Override 
	public void setText(final CharSequence text, final BufferType type) {
		// Setting the same non-empty text again is skipped; empty or null text always goes
		// through.
		if (!TextUtils.isEmpty(text) && TextUtils.equals(getText(), text))
			return;
		
		if (text != null)
			adjustTextSize(text.toString());
		else
			adjustTextSize("");
			
		// TextView's setText calls onTextChanged, which runs the sizing again for the new content.
		super.setText(text, type);
	}

}
