/*
 * Watches for a secret pattern of taps across a view's four quadrants and fires a callback when
 * the pattern is complete. The constructor takes over the view's touch listener and feeds a
 * GestureDetector, which passes each single tap-up to onTap. onTap maps the tap to a quadrant and
 * checks it against the next expected step. A wrong quadrant restarts from zero, and a timer
 * started on the first tap clears progress after five seconds. The no-argument Handler is bound to
 * the looper of the thread that creates this controller, so the timeout reset runs on that thread.
 */
package com.valsaren.android.calverel;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DeveloperSettingsAccessController {
    private enum ViewRegion {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    public interface UnlockCallback {
        void onUnlocked();
    }

    // Sequence of quadrant taps that unlocks the developer settings
    private static final ViewRegion[] regionSequence = {
            ViewRegion.LEFT_TOP, ViewRegion.RIGHT_BOTTOM, ViewRegion.RIGHT_TOP,
            ViewRegion.LEFT_BOTTOM, ViewRegion.LEFT_TOP, ViewRegion.LEFT_BOTTOM,
            ViewRegion.RIGHT_TOP
    };
    /**
     * Position of the next expected step in regionSequence; 0 means no attempt is in progress.
     */
    private int sequenceIndex = 0;
    private final View view;
    private final UnlockCallback callback;
    private final Handler handler = new Handler();

    public DeveloperSettingsAccessController(View view, UnlockCallback callback) {
        this.view = view;
        this.callback = callback;

        GestureDetector detector = new GestureDetector(view.getContext(), new TapListener());
        // Returning true consumes every event, so the detector receives the whole gesture and the
        // view's own click handling never sees it.
        view.setOnTouchListener((View v, MotionEvent e) -> {
            detector.onTouchEvent(e);
            return true;
        });
    }

    /**
     * Splits the view at half its width and half its height. Points on the midline count as right
     * or bottom: in a 100-pixel-wide view, x=50 is a RIGHT region.
     */
    private ViewRegion getRegion(float x, float y) {
        float w = view.getWidth();
        float h = view.getHeight();

        if (x < w / 2.0f) {
            if (y < h / 2.0f) {
                return ViewRegion.LEFT_TOP;
            }
            else {
                return ViewRegion.LEFT_BOTTOM;
            }
        }
        else {
            if (y < h / 2.0f) {
                return ViewRegion.RIGHT_TOP;
            }
            else {
                return ViewRegion.RIGHT_BOTTOM;
            }
        }
    }

    /**
     * Clears both the progress and any pending timeout, so an old timer cannot wipe out a later
     * attempt.
     */
    private void reset() {
        sequenceIndex = 0;
        handler.removeCallbacksAndMessages(null);
    }

    private void onTap(float x, float y) {
        // The whole sequence has to be entered within 5 seconds of the first tap
        if (sequenceIndex == 0) {
            // Scheduled only when the index is 0, and reset cancels it, so at most one timeout is
            // pending. A wrong first tap schedules the timeout and cancels it right away.
            handler.postDelayed(() -> reset(), 5000);
        }

        if (isExpectedRegion(x, y)) {
            ++sequenceIndex;
            if (sequenceIndex == regionSequence.length) {
                // Resets before calling back, so progress and the timer are already cleared when
                // the callback runs.
                reset();
                callback.onUnlocked();
            }
        }
        else {
            reset();
        }
    }

    private boolean isExpectedRegion(float x, float y) {
        return getRegion(x, y) == regionSequence[sequenceIndex];
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTap(e.getX(), e.getY());
            // The return value has no effect, because the touch listener always returns true.
            return false;
        }
    }
}
