/*
 * Follows a pinch from the touch events a view passes in. The second finger going down starts a
 * gesture and records the span. Each later move with two or more fingers updates the focus
 * midpoint, computes a factor relative to the previous move and calls onScaling. The factor is
 * incremental, so a listener multiplies the factors to get the total zoom.
 */
package mivono.android.navigationsystem;

import android.view.MotionEvent;

/**
 * Detects a two-finger pinch. The scale factor of each event is the finger span now over the span
 * of the previous event.
 */
public class ScalingGestureDetector {
	public interface OnScalingGestureListener {
		void onScalingBegin(ScalingGestureDetector detector);

		void onScaling(ScalingGestureDetector detector);

		void onScalingEnd(ScalingGestureDetector detector);
	}

	private final OnScalingGestureListener mListener;
	private boolean mInProgress;
	private float mPreviousSpan;
	private float mScaleFactor = 1.0f;
	private float mFocusX;
	private float mFocusY;
	private long mEventTime;

	public ScalingGestureDetector(OnScalingGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		mEventTime = event.getEventTime();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				readPointers(event);
				mPreviousSpan = span(event);
				mScaleFactor = 1.0f;
				mInProgress = true;
				mListener.onScalingBegin(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress && event.getPointerCount() >= 2) {
				readPointers(event);
				final float span = span(event);
				// A zero previous span (two fingers at one point) would divide by zero, so the
				// factor falls back to 1. Example: a span of 200 then 250 gives 1.25.
				mScaleFactor = mPreviousSpan > 0 ? span / mPreviousSpan : 1.0f;
				mPreviousSpan = span;
				mListener.onScaling(this);
			}
			break;
		// Lifting any finger ends the pinch, even with three down. A new one starts only on a
		// pointer-down that leaves exactly two fingers.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancel();
			break;
		default:
			break;
		}
		return true;
	}

	/** Ends a pinch in progress, telling the listener. */
	public void cancel() {
		if (mInProgress) {
			mInProgress = false;
			mListener.onScalingEnd(this);
		}
	}

	public float getScaleFactor() {
		return mScaleFactor;
	}

	public float getFocusX() {
		return mFocusX;
	}

	public float getFocusY() {
		return mFocusY;
	}

	public long getEventTime() {
		return mEventTime;
	}

	private void readPointers(MotionEvent event) {
		mFocusX = (event.getX(0) + event.getX(1)) / 2;
		mFocusY = (event.getY(0) + event.getY(1)) / 2;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}
}
