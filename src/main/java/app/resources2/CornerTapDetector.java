/*
 * Splits a view into four quadrants and feeds each single tap into a seven-step corner sequence. A
 * correct tap advances progress. A wrong tap, or five seconds passing since the first tap, sets
 * progress back to zero. Completing the whole sequence resets the state and notifies the listener.
 * The handler and the gesture detector are created on the constructing thread, so that thread
 * needs a Looper.
 */
package app.resources2;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Records single taps on a view and detects a specific sequence of taps on its corners,
 * which must be completed within five seconds of the first tap.
 */
public class CornerTapDetector {

    public interface OnSequenceCompleteListener {
        void onSequenceComplete();
    }

    private enum Corner {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    /**
     * Corners may repeat. Progress indexes into this array, so its length is the number of correct
     * taps needed.
     */
    private static final Corner[] CORNER_SEQUENCE = new Corner[]{
        Corner.LEFT_TOP,
        Corner.RIGHT_BOTTOM,
        Corner.RIGHT_TOP,
        Corner.LEFT_BOTTOM,
        Corner.LEFT_TOP,
        Corner.LEFT_BOTTOM,
        Corner.RIGHT_TOP
    };

    private final View view;

    private final Handler handler = new Handler();

    private final OnSequenceCompleteListener listener;

    private int progress = 0;

    public CornerTapDetector(View view, OnSequenceCompleteListener listener) {
        this.view = view;
        this.listener = listener;
        GestureDetector detector = new GestureDetector(view.getContext(), new TapListener(view));
        // Every touch is consumed, so the view's own click handling never sees it. TapListener
        // calls performClick itself instead.
        view.setOnTouchListener((self, event) -> {
            detector.onTouchEvent(event);
            return true;
        });
    }

    private Corner cornerAt(float x, float y) {
        float width = view.getWidth();
        float height = view.getHeight();
        // A point exactly on a midline counts as right or bottom. Example: in a 100×200 view, a
        // tap at (50, 60) gives RIGHT_TOP.
        if (x < width / 2f) {
            if (y < height / 2f) return Corner.LEFT_TOP;
            return Corner.LEFT_BOTTOM;
        }
        if (y < height / 2f) return Corner.RIGHT_TOP;
        return Corner.RIGHT_BOTTOM;
    }

    private void onTap(float x, float y) {
        // The 5-second timeout starts only on the first tap of an attempt. A wrong tap resets the
        // state, and that tap does not start a new attempt.
        if (progress == 0) handler.postDelayed(this::reset, 5000);
        if (matchesExpected(x, y)) {
            progress++;
            if (progress == CORNER_SEQUENCE.length) {
                // Resetting here is required because the next tap would otherwise index
                // CORNER_SEQUENCE past its end.
                reset();
                listener.onSequenceComplete();
            }
        } else {
            reset();
        }
    }

    private boolean matchesExpected(float x, float y) {
        return cornerAt(x, y) == CORNER_SEQUENCE[progress];
    }

    private void reset() {
        progress = 0;
        // This handler posts nothing except the timeout, so clearing all of its callbacks only
        // cancels that timeout.
        handler.removeCallbacksAndMessages(null);
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        final View view;

        TapListener(View view) {
            this.view = view;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            view.performClick();
            CornerTapDetector.this.onTap(event.getX(), event.getY());
            return false;
        }
    }

}
