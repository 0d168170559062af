package mivono.android.navigationsystem;

import android.view.MotionEvent;

/**
 * Detects a two-finger twist. The angle is in degrees between the line through the fingers now and
 * that line when the second finger went down.
 */
public class RotationGestureDetector {
	public interface OnRotationGestureListener {
		void onRotationBegin(RotationGestureDetector detector);

		void onRotation(RotationGestureDetector detector);

		void onRotationEnd(RotationGestureDetector detector);
	}

	private final OnRotationGestureListener mListener;
	private boolean mInProgress;
	private double mStartLineAngle;
	private float mAngle;
	private float mFocusX;
	private float mFocusY;
	private long mEventTime;

	public RotationGestureDetector(OnRotationGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		mEventTime = event.getEventTime();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				readPointers(event);
				mStartLineAngle = lineAngle(event);
				mAngle = 0;
				mInProgress = true;
				mListener.onRotationBegin(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress && event.getPointerCount() >= 2) {
				readPointers(event);
				double angle = Math.toDegrees(lineAngle(event) - mStartLineAngle);
				// Keep the angle within (-180, 180] so a turn past the axis does not jump by 360.
				while (angle > 180) {
					angle -= 360;
				}
				while (angle <= -180) {
					angle += 360;
				}
				mAngle = (float) angle;
				mListener.onRotation(this);
			}
			break;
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

	/** Ends a twist in progress, telling the listener. */
	public void cancel() {
		if (mInProgress) {
			mInProgress = false;
			mListener.onRotationEnd(this);
		}
	}

	public float getAngle() {
		return mAngle;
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

	private static double lineAngle(MotionEvent event) {
		return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}
}
