/*
 * Binds an Android SurfaceView to a NavigationSystem and turns touches on it into map gestures.
 * The drawing surface is handed over only when three things hold: a view is set, surfaceChanged
 * has reported a size, and OpenGL has been initialized. These can happen in either order, so the
 * handover is retried from both OnApplicationStarted and surfaceChanged, and a flag stops it from
 * happening twice. The inner touch listener passes each event first to a tilt detector, which
 * takes the event for itself while a tilt runs. Otherwise the event goes to a platform gesture
 * detector, then to scaling and rotation detectors, then to its own one-finger panning state
 * machine. Zoom and rotation begin only after a threshold is passed and cancel any tilt. Starting
 * a tilt cancels panning, zoom and rotation.
 */
package mivono.android.navigationsystem;

import androidx.core.view.GestureDetectorCompat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public final class MapView implements SurfaceHolder.Callback {

  /**
   * Receives surface lifecycle calls, window sizes, screen metrics and every map gesture produced
   * here.
   */
  private final NavigationSystem navigationSystem;

  public MapView(NavigationSystem dataProvider) {
    navigationSystem = dataProvider;
  }

  private SurfaceView surfaceView;
  /**
   * Set once by OnApplicationStarted and never cleared in this class, so initializeOpenGL runs at
   * most once per MapView.
   */
  private boolean isOpenGLInitialized = false;
  /**
   * True once surfaceChanged has reported a size for the current holder. It is cleared by
   * surfaceDestroyed and DestroySurface.
   */
  private boolean isSurfaceCreated = false;
  /**
   * True while the surface is handed to navigationSystem. It blocks a second handover and decides
   * whether DestroySurface must report the destruction.
   */
  private boolean isSurfaceInitialized = false;
  /**
   * Kept here so a touch listener created later for a new surface starts with the current setting.
   */
  private boolean isTiltGestureEnabled = true;
  private MapViewOnTouchListener mapViewOnTouchListener;

  public boolean HasSurface() {
    return surfaceView != null;
  }

  /**
   * Only reached with surfaceView non-null, because SetSurface returns early when both the old and
   * new view are null. The initialized flag is read before the flags are cleared so the destroy
   * notice can still be sent.
   */
  private void DestroySurface() {
    final boolean wasSurfaceInitialized = isSurfaceInitialized;
    final SurfaceHolder surfaceHolder = surfaceView.getHolder();
    // After this, holder callbacks for the old view no longer reach this object, so its
    // surfaceDestroyed cannot clear state that belongs to a newer view.
    surfaceHolder.removeCallback(this);

    surfaceView.setOnTouchListener(null);

    isSurfaceInitialized = false;
    isSurfaceCreated = false;
    surfaceView = null;

    // The native side is told only if the surface is still handed over, matching the handover
    // done in OnSurfaceCreated.
    if (wasSurfaceInitialized) {
      navigationSystem.onSurfaceDestroyed();
    }
  }

  /**
   * Attaches a new view but does not hand its surface over. The handover waits for surfaceChanged
   * and an initialized OpenGL.
   */
  private void OnSurfaceChanged(SurfaceView surface) {
    surfaceView = surface;
    surfaceView.setClickable(true);
    surfaceView.setFocusable(true);
    surfaceView.setFocusableInTouchMode(true);
    final SurfaceHolder surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);
    surfaceHolder.setFormat(PixelFormat.RGBA_8888);

    // A fresh listener for each view, so pointer ids and panning state from an earlier view are
    // not carried over.
    mapViewOnTouchListener =
            new MapViewOnTouchListener(NavigationSystem.getContext(), navigationSystem);
    mapViewOnTouchListener.setTiltGestureEnabled(isTiltGestureEnabled);
    surfaceView.setOnTouchListener(mapViewOnTouchListener);
    final DisplayMetrics displayMetrics = surfaceView.getContext().getResources().getDisplayMetrics();
    // Both axes get 96 times the density, truncated. For example, a density of 2.75 gives a DPI of
    // 264 by 264.
    navigationSystem.setScreenDpi
            (new Point((int)(96 * displayMetrics.density), (int)(96 * displayMetrics.density)));
    navigationSystem.setDensity(displayMetrics.density);
  }

  /**
   * Reports the frame size before the surface so the receiver knows its size when it gets the
   * surface. Because isSurfaceInitialized must be false, a repeat call after a successful handover
   * does nothing.
   */
  private void OnSurfaceCreated() {
    if (surfaceView != null && isSurfaceCreated && isOpenGLInitialized && !isSurfaceInitialized) {
      final SurfaceHolder holder = surfaceView.getHolder();
      final Rect frame = holder.getSurfaceFrame();
      navigationSystem.setMainWindowSize(frame.width(), frame.height());
      navigationSystem.onSurfaceCreated(holder.getSurface());
      isSurfaceInitialized = true;
    }
  }

  /**
   * The surface may have reported its size already, so the handover is tried here as well as in
   * surfaceChanged.
   */
  public void OnApplicationStarted() {
    if (!isOpenGLInitialized) {
      navigationSystem.initializeOpenGL();
      isOpenGLInitialized = true;
    }
    OnSurfaceCreated();
  }

  /**
   * Passing the current view does nothing and passing null detaches. A different view first
   * detaches the old one, so only one holder ever has this object as its callback.
   */
  public void SetSurface(SurfaceView surface) {
    if (surfaceView == surface) return;

    if (surface == null) {
      DestroySurface();
    } else {
      if (surfaceView != null) {
        DestroySurface();
      }
      OnSurfaceChanged(surface);
    }
  }

  /**
   * Saved for listeners created later and also applied to the current one, if there is one.
   */
  public void SetTiltGestureEnabled(boolean enable) {
    isTiltGestureEnabled = enable;
    if (mapViewOnTouchListener != null) {
      mapViewOnTouchListener.setTiltGestureEnabled(enable);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    // A 1x1 size makes the holder size the surface from its layout instead.
    if (width == 1 && height == 1) {
      surfaceHolder.setSizeFromLayout();
    }

    isSurfaceCreated = true;
    OnSurfaceCreated();
    // On the first change the size is sent twice, once by the handover and once here. Every later
    // change sends the new size and requests a redraw.
    if (isOpenGLInitialized) {
      navigationSystem.setMainWindowSize(width, height);
      navigationSystem.redraw();
    }
  }

  /**
   * Called when the Surface is first created, it does nothing just waits for surfaceChanged.
   */
  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    // Clearing both flags means the next surfaceChanged on this holder hands the surface over
    // again.
    isSurfaceCreated = false;
    isSurfaceInitialized = false;

    // Checks only the OpenGL flag, not whether the surface was handed over.
    if (isOpenGLInitialized) {
      navigationSystem.onSurfaceDestroyed();
    }
  }

  /**
   * Keeps per-gesture state for one view. Coordinates are in view pixels, and timestamps come from
   * MotionEvent event times.
   */
  private static class MapViewOnTouchListener implements View.OnTouchListener {
    private final String LOG_TAG = MapViewOnTouchListener.class.getSimpleName();

    private NavigationSystem mNavigationSystem;
    /**
     * Gap between the centroid of all fingers and the last pan point. It is subtracted during
     * moves so adding or lifting a finger does not make the map jump. Example: last point
     * (100,100) and a second finger down gives centroid (150,100), so the offset is (50,0); a
     * later centroid of (160,100) is reported as (110,100).
     */
    PointF          mFocusPointOffset = new PointF();
    private PanningState mPanningState = PanningState.Waiting;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * The pointer that drives panning; when it lifts, the second pointer takes its place.
     */
    private int mFirstPointerId = INVALID_POINTER_ID;
    /**
     * Only one extra pointer is tracked; a third finger is never recorded.
     */
    private int mSecondPointerId = INVALID_POINTER_ID;
    /**
     * Last pan position reported with OnMapTouch. TiltListener also uses it to cancel the pan at
     * that point.
     */
    private PointF mLastTouchPoint = new PointF();

    private ScalingGestureDetector mScalingDetector;
    private RotationGestureDetector mRotationDetector;
    private TiltGestureDetector mTiltDetector;
    private GestureDetectorCompat mGestureDetector;

    private PointF calculateFocusPoint(MotionEvent event) {
      return calculateFocusPoint(event, -1);
    }

    /**
     * Averages the positions of all pointers, skipping the given index; a negative index skips
     * none. If no pointer is counted the result is (0,0). Example: pointers (0,0), (10,20) and
     * (30,40) with index 0 excluded give (20,30).
     */
    private PointF calculateFocusPoint(MotionEvent event, int indexToExclude) {
      PointF resultFocusPoint = new PointF();
      int indexCount = 0;
      for (int i = 0; i < event.getPointerCount(); i++) {
        if (indexToExclude < 0 || i != indexToExclude) {
          ++indexCount;
          resultFocusPoint.offset(event.getX(i), event.getY(i));
        }
      }

      if (indexCount != 0) {
        resultFocusPoint.x /= indexCount;
        resultFocusPoint.y /= indexCount;
      }

      return resultFocusPoint;
    }

    public MapViewOnTouchListener(Context context, NavigationSystem navigationSystem) {
      mNavigationSystem = navigationSystem;
      mScalingDetector = new ScalingGestureDetector(new ScalingListener());
      mRotationDetector = new RotationGestureDetector(new RotationListener());
      mTiltDetector = new TiltGestureDetector(new TiltListener());
      // Only long press, confirmed single tap and double tap reach the map. The other callbacks
      // return false and do nothing.
      mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener()
      {
        @Override
        public boolean onDown(MotionEvent e) {
          return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
          // Coordinates are truncated to whole pixels.
          final Point point = new Point((int) e.getX(), (int) e.getY());
          mNavigationSystem.OnLongPressOnMap(point);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          return false;
        }
      });

      mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
          final Point point = new Point((int) e.getX(), (int) e.getY());
          mNavigationSystem.OnSingleTapOnMap(point);
          return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
          final Point point = new Point((int) e.getX(), (int) e.getY());
          mNavigationSystem.OnDoubleTapOnMap(point);
          return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
          return false;
        }
      });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Called before the other detectors so a running tilt takes the event. During a tilt,
      // panning, zoom and rotation see no events.
      if (mTiltDetector != null) {
        mTiltDetector.onTouchEvent(event, v.getContext());
        if (mTiltDetector.isInProgress()) {
          return true;
        }
      }

      // Every detector sees each event that gets past the tilt check, and their return values are
      // ignored. A tap or pinch therefore also feeds the panning logic below.
      mGestureDetector.onTouchEvent(event);
      mScalingDetector.onTouchEvent(event);
      mRotationDetector.onTouchEvent(event);

      // Read before the switch, so the state changes made below only affect the next event.
      boolean isOneFingerPanningActive = mPanningState == PanningState.Started ||
                                         mPanningState == PanningState.InProgress;

      switch (event.getActionMasked()) {
        // A new first finger stops inertia, clears the offset and starts a pan at this point. The
        // map is told of a press too.
        case MotionEvent.ACTION_DOWN: {
          mNavigationSystem.StopMapInertia();
          mFocusPointOffset.set(0, 0);

          final Point point = new Point((int) event.getX(), (int) event.getY());

          mFirstPointerId = event.getPointerId(event.getActionIndex());
          mSecondPointerId = INVALID_POINTER_ID;
          mLastTouchPoint.x = event.getX(event.getActionIndex());
          mLastTouchPoint.y = event.getY(event.getActionIndex());
          // touch state 0: down
          mNavigationSystem.OnMapTouch(mLastTouchPoint.x, mLastTouchPoint.y, event.getEventTime(), 0);
          mPanningState = PanningState.Started;
          mNavigationSystem.OnMapPress(point);
          break;
        }

        // The pan is finished only if still active; a tilt sets the state to Waiting, so the pan
        // is not finished a second time. The release is always reported.
        case MotionEvent.ACTION_UP: 
        case MotionEvent.ACTION_CANCEL: {
          if (isOneFingerPanningActive) {
            onPanningFinished(event, calculateFocusPoint(event));
          }
          final Point point = new Point((int) event.getX(), (int) event.getY());
          mNavigationSystem.OnMapRelease(point);
          break;
        }
        // The offset is worked out again so the new centroid of all fingers lines up with the last
        // pan point.
        case MotionEvent.ACTION_POINTER_DOWN: {
          PointF resultFocusPoint = calculateFocusPoint(event);
          mFocusPointOffset.x = resultFocusPoint.x - mLastTouchPoint.x;
          mFocusPointOffset.y = resultFocusPoint.y - mLastTouchPoint.y;
          int pointerId = event.getPointerId(event.getActionIndex());
          if (mSecondPointerId == INVALID_POINTER_ID) {
            mSecondPointerId = pointerId;
          }
          break;
        }

        case MotionEvent.ACTION_POINTER_UP: {
          // With no pan active, a lifted finger changes nothing and the event is consumed.
          if (!isOneFingerPanningActive) return true;

          // The lifting pointer is still in the event, so it is left out of the centroid.
          final PointF resultFocusPoint = calculateFocusPoint(event,
                  event.getActionIndex());

          mFocusPointOffset.x = resultFocusPoint.x - mLastTouchPoint.x;
          mFocusPointOffset.y = resultFocusPoint.y - mLastTouchPoint.y;

          int pointerId = event.getPointerId(event.getActionIndex());
          // If the first pointer lifts, the second is promoted. If the second lifts, only its slot
          // is cleared.
          if (mFirstPointerId == pointerId) {
            mFirstPointerId = mSecondPointerId;
            mSecondPointerId = INVALID_POINTER_ID;
          } else if (mSecondPointerId == pointerId) {
            mSecondPointerId = INVALID_POINTER_ID;
          }

          // The pan ends only when both tracked slots are empty, for example when the first finger
          // lifts with no second one recorded.
          if (mFirstPointerId == INVALID_POINTER_ID && mSecondPointerId == INVALID_POINTER_ID) {
            onPanningFinished(event, resultFocusPoint);
          }

          break;
        }
        case MotionEvent.ACTION_MOVE: {
          // Moves are ignored when no pan is active or when the first pointer is not in this
          // event.
          if (!isOneFingerPanningActive || event.findPointerIndex(mFirstPointerId) == -1) break;
          
          final PointF resultFocusPoint = calculateFocusPoint(event);
          resultFocusPoint.x -= mFocusPointOffset.x;
          resultFocusPoint.y -= mFocusPointOffset.y;

          // touch state 2: move
          mNavigationSystem.OnMapTouch(resultFocusPoint.x, resultFocusPoint.y,
                  event.getEventTime(), 2);

          // Any move, even a small one, changes the state from Started to InProgress.
          mPanningState = PanningState.InProgress;
          mLastTouchPoint = resultFocusPoint;
          break;
        }
      }
     
      return true;
    }

    /**
     * Clears both pointer slots and stores the offset-corrected end point as the last position.
     * The passed point object is changed in place. Only a plain ACTION_UP gives state 1;
     * ACTION_CANCEL, and a pointer-up that ends the pan, both give 3.
     */
    private void onPanningFinished(MotionEvent event, PointF focusPoint) {
      mFirstPointerId = INVALID_POINTER_ID;
      mSecondPointerId = INVALID_POINTER_ID;
      mLastTouchPoint = focusPoint;
      mLastTouchPoint.x -= mFocusPointOffset.x;
      mLastTouchPoint.y -= mFocusPointOffset.y;

      // touch state 1: up, 3: cancel
      int touchState = event.getAction() == MotionEvent.ACTION_UP ? 1 : 3;
      mNavigationSystem.OnMapTouch(mLastTouchPoint.x, mLastTouchPoint.y, event.getEventTime(), touchState);
      mPanningState = PanningState.Waiting;
    }


    /**
     * Multiplies the scale factors together from the start of each pinch. Zooming begins only when
     * the product moves at least 0.1 away from 1.0; the ratio is then reset so zoom is measured
     * from that moment. Example: factors 1.04, 1.04 and 1.03 give 1.0816 and then about 1.114, so
     * zooming starts on the third.
     */
    private class ScalingListener implements ScalingGestureDetector.OnScalingGestureListener {
      private boolean scalingStarted;
      private float ratio;
      private static final float RATIO_DELTA_THRESHOLD = 0.1f;
      private float originalRatio = 1.0f;

      @Override
      public void onScalingBegin(ScalingGestureDetector detector) {
        scalingStarted = false;
        ratio = 1.0f;
        originalRatio = 1.0f;
      }

      @Override
      public void onScaling(ScalingGestureDetector detector) {
        ratio = ratio * detector.getScaleFactor();
        if (!scalingStarted) {
          if (Math.abs(ratio - originalRatio) >= RATIO_DELTA_THRESHOLD) {
            if (mTiltDetector != null) {
              mTiltDetector.cancel();
            }
            scalingStarted = true;
            // Because of the reset, the start call and the first update in the same call both send
            // 1.0.
            ratio = 1.0f;
            mNavigationSystem.MapControlStartZooming(ratio, detector.getFocusX(),
                    detector.getFocusY(), detector.getEventTime());
          }
        }

        if (scalingStarted) {
          mNavigationSystem.MapControlUpdateZooming(ratio, detector.getFocusX(),
                  detector.getFocusY(), detector.getEventTime());
        }
      }

      @Override
      public void onScalingEnd(ScalingGestureDetector detector) {
        // A pinch that never passed the threshold ends without any zoom calls.
        if (scalingStarted) {
          mNavigationSystem.MapControlStopZooming(ratio, detector.getFocusX(),
                  detector.getFocusY(), detector.getEventTime());
        }
      }

    }

    /**
     * Rotation begins once the detector's absolute angle reaches 15. That angle is saved, and the
     * value sent is the start angle minus the current angle: it starts at 0 and has the opposite
     * sign to the detector's change. Example: start at 15 and current 25 sends -10.
     */
    private class RotationListener
            implements RotationGestureDetector.OnRotationGestureListener {

      private boolean mRotationStarted = false;
      private static final float ROTATION_THRESHOLD = 15.0f;

      private float mRotationStartAngle = 0.0f;

      @Override
      public void onRotationBegin(RotationGestureDetector detector) {
        // The start angle is not reset here; it is overwritten when the next rotation passes the
        // threshold.
        mRotationStarted = false;
      }

      @Override
      public void onRotation(RotationGestureDetector detector) {
        final float fx = detector.getFocusX();
        final float fy = detector.getFocusY();

        if (!mRotationStarted) {
          if (Math.abs(detector.getAngle()) >= ROTATION_THRESHOLD) {
            if (mTiltDetector != null) {
              mTiltDetector.cancel();
            }
            mRotationStarted = true;
            mRotationStartAngle = detector.getAngle();
            // The start call sends 0, and the update in the same call also works out to 0.
            mNavigationSystem.MapControlStartRotation(
                    0, fx, fy, detector.getEventTime());
          }
        }

        if (mRotationStarted) {
          mNavigationSystem.MapControlUpdateRotation(
                  mRotationStartAngle + (-detector.getAngle()), fx,
                  fy, detector.getEventTime());
        }
      }

      @Override
      public void onRotationEnd(RotationGestureDetector detector) {
        // A rotation that never passed the threshold sends no stop.
        if (!mRotationStarted)
          return;

        final float fx = detector.getFocusX();
        final float fy = detector.getFocusY();
        mNavigationSystem.MapControlStopRotation(mRotationStartAngle -
                        detector.getAngle(), fx, fy, detector.getEventTime());
      }
    }

    private class TiltListener implements TiltGestureDetector.OnTiltGestureListener {
      /**
       * Cancels the one-finger pan at its last point and sets the state to Waiting, so a later up
       * does not finish the pan again. Scaling and rotation are stopped before the two-finger pan
       * starts at the tilt focus.
       */
      @Override
      public void onTiltBegin(TiltGestureDetector detector)
      {
        // touch state 3: cancel
        mNavigationSystem.OnMapTouch(mLastTouchPoint.x, mLastTouchPoint.y, detector.getEventTime(), 3);
        mPanningState = PanningState.Waiting;
        mScalingDetector.cancel();
        mRotationDetector.cancel();
        mNavigationSystem.MapControlStartTwoTouchesPan(detector.getFocusX(), detector.getFocusY(), detector.getEventTime());
      }

      @Override
      public void onTilt(TiltGestureDetector detector)
      {
        mNavigationSystem.MapControlUpdateTwoTouchesPan(detector.getFocusX(), detector.getFocusY(), detector.getEventTime());
      }

      @Override
      public void onTiltEnd(TiltGestureDetector detector)
      {
        mNavigationSystem.MapControlStopTwoTouchesPan(detector.getFocusX(), detector.getFocusY(), detector.getEventTime());
      }
    }

    /**
     * The detector is only replaced when the setting actually changes, so enabling twice keeps a
     * tilt that is already running.
     */
    void setTiltGestureEnabled(boolean enable) {
      if (enable != (mTiltDetector != null)) {
        mTiltDetector = (enable ? new TiltGestureDetector(new TiltListener()) : null);
      }
    }
  }

  /**
   * Waiting changes to Started on the first finger down and to InProgress on the first move. It
   * goes back to Waiting when the pan finishes or a tilt begins.
   */
  private enum PanningState {
    Waiting,
    Started,
    InProgress
  }
}
