/*
 * Builds a horizontal row of indicator views from a drawable and sizes, which come from XML
 * attributes or a constructor, and marks the view at the activated index. setIndicatorCount
 * rebuilds the whole row and then reapplies the activated state, while setActivatedIndicatorIndex
 * only updates that state, so the two can be called in either order. A row of exactly one
 * indicator uses the separate alone drawable and size and is drawn at half opacity.
 */
package com.valsaren.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.valsaren.components.ComponentResources;

/**
 * A row of page indicators. The indicator drawable may have any shape or color.
 * The current indicator is marked activated, so its look can differ through the drawable's state.
 */
public class PageIndicator extends LinearLayout {
    /**
     * Drawable resource for each indicator; 0 leaves the indicators without a background.
     */
    private int indicatorDrawableRes;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorHorizontalMargin;
    /**
     * Used instead of the regular drawable and size when the count is exactly 1.
     */
    private int indicatorAloneDrawableRes;
    private int indicatorAloneWidth;
    private int indicatorAloneHeight;

    private int indicatorCount = 0;
    /**
     * -1, like any index outside the row, leaves every indicator not activated.
     */
    private int activatedIndicatorIndex = -1;

    public PageIndicator(final Context context) {
        this(context, null);
    }

    public PageIndicator(final Context context, final int indicatorDrawableRes, final int indicatorDrawableWidth,
                         final int indicatorDrawableHeight, final int indicatorsMarginHorizontal,
                         final int indicatorAloneDrawableRes, final int indicatorAloneDrawableWidth, final int indicatorAloneDrawableHeight) {

        // Chaining with null attrs sets every field to 0 first, and the assignments below then
        // replace those values.
        this(context, null);
        this.indicatorDrawableRes = indicatorDrawableRes;
        this.indicatorWidth = indicatorDrawableWidth;
        this.indicatorHeight = indicatorDrawableHeight;
        this.indicatorHorizontalMargin = indicatorsMarginHorizontal;
        this.indicatorAloneDrawableRes = indicatorAloneDrawableRes;
        this.indicatorAloneWidth = indicatorAloneDrawableWidth;
        this.indicatorAloneHeight = indicatorAloneDrawableHeight;
    }

    public PageIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);

        // The indicator is centered in its space. Same space is fixed for activated and not activated
        // indicators. This simplifies switching between the two.
        setGravity(Gravity.CENTER);

        // Each missing attribute defaults to 0, which gives zero-size indicators and no drawable.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, ComponentResources.styleable.PageIndicator, defStyleAttr, 0);
        indicatorDrawableRes = attributes.getResourceId(ComponentResources.styleable.PageIndicator_indicatorDrawable, 0);
        indicatorWidth = attributes.getDimensionPixelSize(ComponentResources.styleable.PageIndicator_indicatorWidth, 0);
        indicatorHeight = attributes.getDimensionPixelSize(ComponentResources.styleable.PageIndicator_indicatorHeight, 0);
        indicatorHorizontalMargin =
                attributes.getDimensionPixelSize(ComponentResources.styleable.PageIndicator_indicatorHorizontalMargin, 0);
        indicatorAloneDrawableRes = attributes.getResourceId(ComponentResources.styleable.PageIndicator_indicatorAloneDrawable, 0);
        indicatorAloneWidth = attributes.getDimensionPixelSize(ComponentResources.styleable.PageIndicator_indicatorAloneWidth, 0);
        indicatorAloneHeight = attributes.getDimensionPixelSize(ComponentResources.styleable.PageIndicator_indicatorAloneHeight, 0);
        attributes.recycle();

        if (isInEditMode()) {
            // Sample indicators for the layout editor preview.
            setIndicatorCount(5);
            setActivatedIndicatorIndex(2);
        }
    }

    private void createIndicators() {
        // Removing the old views drops their activated state, so callers must reapply it after
        // this.
        removeAllViews();
        int indicatorDrawable = indicatorDrawableRes;
        int indicatorWSize = indicatorWidth;
        int indicatorHSize = indicatorHeight;
        int indicatorMargin = indicatorHorizontalMargin;
        
        // For a single indicator the alone size replaces both dimensions, but the margin still
        // comes from the regular setting.
        if (indicatorCount == 1) {
            indicatorDrawable = indicatorAloneDrawableRes;
            indicatorHSize = indicatorAloneHeight;
            indicatorWSize = indicatorAloneWidth;
        }

        for (int idx = 0; idx < indicatorCount; idx++) {
            View indicator = new View(getContext());
            // A 0 from a missing attribute skips setting a background.
            if (indicatorDrawable > 0) {
                indicator.setBackground(ContextCompat.getDrawable(getContext(), indicatorDrawable));
            }

            if (indicatorCount == 1)
                indicator.setAlpha(0.5f);
            
            LayoutParams params = new LayoutParams(indicatorWSize, indicatorHSize);
            // Only the gap before each later indicator is added, so five 8 px indicators with 4 px
            // margins take 5 × 8 + 4 × 4 = 56 px.
            if (idx == 0)            
                params.setMargins(0, 0, 0, 0);
            else            
                params.setMargins(indicatorMargin, 0, 0, 0);

            addView(indicator, params);
        }
    }

    private void updateIndicatorsActivatedState() {
        // Iterates over the child views rather than indicatorCount, so it matches whatever
        // createIndicators last built.
        for (int idx = 0; idx < getChildCount(); idx++) {
            View indicator = getChildAt(idx);
            indicator.setActivated(idx == activatedIndicatorIndex);
        }
    }

    public int getActivatedIndicatorIndex() {
        return activatedIndicatorIndex;
    }

    public int getIndicatorCount() {
        return indicatorCount;
    }

    public void setActivatedIndicatorIndex(final int newIndex) {
        // The index may be invalid now, but that fine. This way we don't need to know
        // the order of setting activated index and number of pages.
        if (activatedIndicatorIndex != newIndex) {
            activatedIndicatorIndex = newIndex;
            updateIndicatorsActivatedState();
        }
    }

    public void setIndicatorCount(final int numPages) {
        // A zero or negative count builds no views, because the loop in createIndicators does not
        // run.
        if (indicatorCount != numPages) {
            indicatorCount = numPages;
            createIndicators();
            // Reapplied because createIndicators replaced every view.
            updateIndicatorsActivatedState();
        }
    }
}
