package mivono.android.navigationsystem;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import mivono.android.navigationsystem.internal.Util;

public class TiltGestureDetector {
	public interface OnTiltGestureListener {
		/**
		 * Responds to the beginning of a tilt gesture, once two fingers have moved vertically
		 * far enough while being roughly horizontally aligned.
		 *
		 * @param gestureDetector the detector issuing this event
		 */
		void onTiltBegin(TiltGestureDetector gestureDetector);

		/**
		 * Responds to the tilt gesture event in progress.
		 * This method is called for each move event while the tilt gesture is in progress.
		 *
		 * @param gestureDetector the detector issuing this event
		 */
		void onTilt(TiltGestureDetector gestureDetector);

		/**
		 * Responds to the termination of a tilt gesture event.
		 *
		 * @param gestureDetector the detector issuing this event
		 */
		void onTiltEnd(TiltGestureDetector gestureDetector);
	}

	/**
	 * This has the same value as MotionEvent.INVALID_POINTER_ID (-1), which is why onTouchEvent
	 * compares against both. findPointerIndex with this id returns -1.
	 */
	private static final int INVALID_POINTER_ID = -1;
	private static final float SINGLE_POINTER_CANCEL_THRESHOLD_DP = 5.0f;
	private static final float TILT_THRESHOLD_Y_DP = 20.0f;
	private static final float MAX_ANGLE_FROM_HORIZONTAL = 45.0f;

	private enum State {
		Waiting, InProgress
	}

	/**
	 * Both ids stay invalid until ACTION_DOWN. After any cancel, the first id stays invalid, so
	 * only a new ACTION_DOWN can start another gesture.
	 */
	private int mFirstPointerId = INVALID_POINTER_ID;
	private int mSecondPointerId = INVALID_POINTER_ID;
	private PointF mFirstPointerTouchDownPoint;

	private float mFocusX;
	private float mFocusY;

	private long mEventTime;

	private State mState = State.Waiting;
	private OnTiltGestureListener mListener;
	/**
	 * Set only on a pointer-down while Waiting. It is the baseline for the vertical tilt
	 * threshold.
	 */
	private float mOriginalFocusY;

	/**
	 * Constructs a new tilt gesture detector.
	 * @param listener tilt change listener
	 */
	public TiltGestureDetector(OnTiltGestureListener listener) {
	    mListener = listener;
	}

	/**
	 * Cancels the detector's current state, making it wait for a new separate touch down event.
	 */
	public void cancel() {
		// onTiltEnd fires only for a gesture that actually began, so every onTiltBegin is paired
		// with exactly one onTiltEnd.
		if (mState == State.InProgress) {
			mListener.onTiltEnd(this);
		}

		mState = State.Waiting;
		mFirstPointerId = INVALID_POINTER_ID;
		mSecondPointerId = INVALID_POINTER_ID;
		mFirstPointerTouchDownPoint = null;
		mOriginalFocusY = 0;
		mFocusX = 0;
		mFocusY = 0;
		mEventTime = 0;
	}

	/**
	 * Gets the event time associated with the most recent event.
	 * @return the event time in milliseconds since boot.
	 */
	public long getEventTime() {
		return mEventTime;
	}

	/**
	 * @return the X-coordinate of the current gesture, which is the center between the first and second pointer.
	 */
	public float getFocusX() {
		return mFocusX;
	}

	/**
	 * @return the Y-coordinate of the current gesture, which is the center between the first and second pointer.
	 */
	public float getFocusY() {
		return mFocusY;
	}

	/**
	 * @return whether the tilt dragging is in progress
	 */
	public boolean isInProgress() {
		return mState == State.InProgress;
	}

	/**
	 * Accepts MotionEvents and dispatches events to a {@link OnTiltGestureListener} when appropriate.
	 *
	 * @param event the touch event to process
	 * @param context the context used for converting dp to pixels
	 * @return whether the gesture detector has handled the event
	 */
	public boolean onTouchEvent(MotionEvent event, Context context) {
		// Stored before dispatch, so listeners called below read the time of the current event.
		mEventTime = event.getEventTime();
		boolean processed = true;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mFirstPointerId = event.getPointerId(0);
			mSecondPointerId = INVALID_POINTER_ID;
			mFirstPointerTouchDownPoint = new PointF(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_POINTER_DOWN: {
			// If no ACTION_DOWN was seen or the detector was cancelled, the first id is invalid
			// and this finger cancels again.
			final int firstPointerIndex = event.findPointerIndex(mFirstPointerId);

			// firstPointerId might have changed to an invalid pointer
			if (firstPointerIndex == MotionEvent.INVALID_POINTER_ID) {
				cancel();
			} else {
				// choosing the second pointer if it does not exist.
				final int newPointerIndex = event.getActionIndex();
				// Only the first extra finger becomes the second tracked pointer; later fingers
				// are not tracked.
				if (mSecondPointerId == INVALID_POINTER_ID) {
					mSecondPointerId = event.getPointerId(newPointerIndex);
				}

				// getting the center
				if (mState == State.Waiting) {
					final float primaryFocusY = event.getY(firstPointerIndex);
					final float secondaryFocusY = event.getY(newPointerIndex);
					// Fingers at y=400 and y=600 give a baseline of 500.
					mOriginalFocusY = (primaryFocusY + secondaryFocusY) / 2;
				}
			}
		} break;

		case MotionEvent.ACTION_POINTER_UP: {
			final int upPointerIndex = event.getActionIndex();
			final int firstPointerIndex = event.findPointerIndex(mFirstPointerId);
			final int secondPointerIndex = event.findPointerIndex(mSecondPointerId);

			// pointers other than the tracked ones are ignored
			if (upPointerIndex != firstPointerIndex && upPointerIndex != secondPointerIndex) {
				processed = true;
				break;
			}

			cancel();
		} break;

		case MotionEvent.ACTION_MOVE: {
			final int firstPointerIndex = event.findPointerIndex(mFirstPointerId);
			final int secondPointerIndex = event.findPointerIndex(mSecondPointerId);

			// dragging with the first pointer only
			if (firstPointerIndex != MotionEvent.INVALID_POINTER_ID && secondPointerIndex == MotionEvent.INVALID_POINTER_ID) {
				final float dragThreshold = Util.dpToPx(context, SINGLE_POINTER_CANCEL_THRESHOLD_DP);
				final float fingerX = event.getX(firstPointerIndex);
				final float fingerY = event.getY(firstPointerIndex);
				// A move of 3 px in x and 4 px in y gives a distance of 5 px.
				final float fingerDistance = (float) Math.sqrt(Math.pow(fingerX - mFirstPointerTouchDownPoint.x, 2) + Math.pow(fingerY - mFirstPointerTouchDownPoint.y, 2));

				// if the finger is still near the touch down point
				if (fingerDistance < dragThreshold) {
					break;
				}
			}

			// both tracked pointers are down
			if (firstPointerIndex != MotionEvent.INVALID_POINTER_ID && secondPointerIndex != MotionEvent.INVALID_POINTER_ID) {
				final float fingerOneX = event.getX(firstPointerIndex);
				final float fingerOneY = event.getY(firstPointerIndex);

				final float fingerTwoX = event.getX(secondPointerIndex);
				final float fingerTwoY = event.getY(secondPointerIndex);

				// updating the focus
				mFocusX = (fingerOneX + fingerTwoX) / 2;
				mFocusY = (fingerOneY + fingerTwoY) / 2;

				switch (mState) {
				case InProgress:
					// notifying the listener about the tilt progress
					mListener.onTilt(this);
					break;

				case Waiting:
					// let's perform checks

					// 1. don't start tilting if the angle between the fingers is more than MAX_ANGLE_FROM_HORIZONTAL degrees
					final float angleBetweenFingersRad = Util.getAngleBetweenLines(fingerOneX, fingerOneY, fingerTwoX, fingerTwoY, fingerOneX, fingerOneY, fingerTwoX, fingerOneY);
					final float angleBetweenFingersDeg = (float) Math.abs(Math.toDegrees(angleBetweenFingersRad));

					// 2. the focus moved vertically more than the tilting threshold from the original focus:
					final float focusDistanceThreshold = Util.dpToPx(context, TILT_THRESHOLD_Y_DP);
					// With a baseline of 500 and a current focus of 545, the distance is 45 px and
					// must exceed the converted threshold.
					final float focusDistanceY = Math.abs(mFocusY - mOriginalFocusY);

					// if both conditions are met,
					if (focusDistanceY > focusDistanceThreshold && angleBetweenFingersDeg < MAX_ANGLE_FROM_HORIZONTAL) {
						// set the state to in progress
						mState = State.InProgress;

					    // and notify the listener
						mListener.onTiltBegin(this);
					}

					break;
				}

				// Leaves before the cancel below, which is reached only when a tracked pointer is
				// missing or a single finger has dragged past the threshold.
				break;
			}

			// at least one of the tracked pointers is missing here
			cancel();
		} break;

		// restart all
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancel();
			break;

		default:
			processed = true;
			break;
		}

		return processed;
	}
}
