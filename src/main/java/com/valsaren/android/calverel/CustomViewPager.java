/*
 * A ViewPager whose swipe paging can be switched off at runtime. Page changes made from code still
 * work, because only the touch handlers are overridden.
 */
package com.valsaren.android.calverel;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * Starts as true, so the pager behaves like a plain ViewPager until it is told otherwise.
     */
    private boolean touchScrollingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When disabled, the && short-circuits and super never sees the event. Touches are then
     * neither stolen from children nor used for paging.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchScrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchScrollingEnabled && super.onTouchEvent(event);
    }

    public void setTouchScrollingEnabled(boolean touchScrollingEnabled) {
        this.touchScrollingEnabled = touchScrollingEnabled;
    }
}
