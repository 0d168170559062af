/*
 * Collects the seventeen required child views of the camera layout under a CoordinatorLayout root:
 * surfaces, the bottom sheet with its pager and tabs, and several overlay containers. inflate
 * creates the view tree and passes it to bind. bind searches the children by id one at a time,
 * casting each result to its declared widget type. It stops at the first absent id by throwing a
 * NullPointerException that names it. A successful bind passes all views to the private
 * constructor, so an instance never has a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.tabs.TabLayout;

import app.resources2.IdRes;
import app.resources2.LayoutRes;

/**
 * Every field is final and set once in the constructor, and the class cannot be subclassed.
 */
public final class CameraFragmentBinding {
  /**
   * Private and reachable only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView applyCalibration;

  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final TabLayout bottomSheetPageIndicator;

  @NonNull
  public final Guideline bottomSheetPeekGuideline;

  @NonNull
  public final ViewPager2 bottomSheetViewPager;

  /**
   * This and previewView share the SurfaceView type, so a type check cannot catch their ids being
   * swapped; only the id constants tell them apart.
   */
  @NonNull
  public final SurfaceView debugSurfaceView;

  @NonNull
  public final BottomSheetDragHandleView dragHandle;

  @NonNull
  public final TextView hintCalibration;

  @NonNull
  public final FrameLayout hud;

  @NonNull
  public final ProgressBar initializingProgressBar;

  @NonNull
  public final RelativeLayout mainContainer;

  @NonNull
  public final SurfaceView previewView;

  @NonNull
  public final TextView rotateToLandscapeDescription;

  @NonNull
  public final FrameLayout rotateToLandscapeMessage;

  /**
   * Filled from the view whose id is safety_camera_container. The field name and the id differ, so
   * trace this view in the layout by that id.
   */
  @NonNull
  public final FrameLayout obtaVexContainer;

  @NonNull
  public final FrameLayout speedLimitContainer;

  @NonNull
  public final ImageView vanishingPointView;

  /**
   * Stores each argument in parameter order. bind passes them in the same order, so adding a view
   * means changing this list and that call together.
   */
  private CameraFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView applyCalibration, @NonNull ConstraintLayout bottomSheet,
      @NonNull TabLayout bottomSheetPageIndicator, @NonNull Guideline bottomSheetPeekGuideline,
      @NonNull ViewPager2 bottomSheetViewPager, @NonNull SurfaceView debugSurfaceView,
      @NonNull BottomSheetDragHandleView dragHandle, @NonNull TextView hintCalibration,
      @NonNull FrameLayout hud, @NonNull ProgressBar initializingProgressBar,
      @NonNull RelativeLayout mainContainer, @NonNull SurfaceView previewView,
      @NonNull TextView rotateToLandscapeDescription, @NonNull FrameLayout rotateToLandscapeMessage,
      @NonNull FrameLayout obtaVexContainer, @NonNull FrameLayout speedLimitContainer,
      @NonNull ImageView vanishingPointView) {
    this.rootView = rootView;
    this.applyCalibration = applyCalibration;
    this.bottomSheet = bottomSheet;
    this.bottomSheetPageIndicator = bottomSheetPageIndicator;
    this.bottomSheetPeekGuideline = bottomSheetPeekGuideline;
    this.bottomSheetViewPager = bottomSheetViewPager;
    this.debugSurfaceView = debugSurfaceView;
    this.dragHandle = dragHandle;
    this.hintCalibration = hintCalibration;
    this.hud = hud;
    this.initializingProgressBar = initializingProgressBar;
    this.mainContainer = mainContainer;
    this.previewView = previewView;
    this.rotateToLandscapeDescription = rotateToLandscapeDescription;
    this.rotateToLandscapeMessage = rotateToLandscapeMessage;
    this.obtaVexContainer = obtaVexContainer;
    this.speedLimitContainer = speedLimitContainer;
    this.vanishingPointView = vanishingPointView;
  }

  /**
   * Returns the CoordinatorLayout that bind received as the layout's top view.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so parent only supplies layout parameters. The view is
    // added below when requested, so it is attached at most once.
    View root = inflater.inflate(LayoutRes.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup casts the result of findChildViewById, which searches the root's children and
   * their descendants but not the root itself. A view that exists with a different class throws
   * ClassCastException rather than the missing-id error.
   */
  @NonNull
  public static CameraFragmentBinding bind(@NonNull View rootView) {
    // Holds the id being searched. It is assigned before each call so the error path reports the
    // one that failed.
    int id;
    // Breaking out of this labelled block skips the constructor and falls through to the error
    // path below.
    missingId: {
      // Lookups run in this fixed order and stop at the first failure. If both hud and
      // preview_view are missing, only hud is reported, because it is searched first.
      id = IdRes.apply_calibration;
      ImageView applyCalibration = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (applyCalibration == null) {
        break missingId;
      }

      id = IdRes.bottom_sheet;
      ConstraintLayout bottomSheet = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = IdRes.bottom_sheet_page_indicator;
      TabLayout bottomSheetPageIndicator = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPageIndicator == null) {
        break missingId;
      }

      id = IdRes.bottom_sheet_peek_guideline;
      Guideline bottomSheetPeekGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPeekGuideline == null) {
        break missingId;
      }

      id = IdRes.bottom_sheet_view_pager;
      ViewPager2 bottomSheetViewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetViewPager == null) {
        break missingId;
      }

      id = IdRes.debug_surface_view;
      SurfaceView debugSurfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (debugSurfaceView == null) {
        break missingId;
      }

      id = IdRes.drag_handle;
      BottomSheetDragHandleView dragHandle = (BottomSheetDragHandleView) ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = IdRes.hint_calibration;
      TextView hintCalibration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintCalibration == null) {
        break missingId;
      }

      id = IdRes.hud;
      FrameLayout hud = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (hud == null) {
        break missingId;
      }

      id = IdRes.initializing_progress_bar;
      ProgressBar initializingProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (initializingProgressBar == null) {
        break missingId;
      }

      id = IdRes.main_container;
      RelativeLayout mainContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = IdRes.preview_view;
      SurfaceView previewView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = IdRes.rotate_to_landscape_description;
      TextView rotateToLandscapeDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rotateToLandscapeDescription == null) {
        break missingId;
      }

      id = IdRes.rotate_to_landscape_message;
      FrameLayout rotateToLandscapeMessage = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rotateToLandscapeMessage == null) {
        break missingId;
      }

      // The id here is safety_camera_container while the local and field are named
      // obtaVexContainer; renaming either side does not affect the other.
      id = IdRes.safety_camera_container;
      FrameLayout obtaVexContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (obtaVexContainer == null) {
        break missingId;
      }

      id = IdRes.speed_limit_container;
      FrameLayout speedLimitContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (speedLimitContainer == null) {
        break missingId;
      }

      id = IdRes.vanishing_point_view;
      ImageView vanishingPointView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vanishingPointView == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded. The root cast requires a
      // CoordinatorLayout at the top of the layout.
      return new CameraFragmentBinding((CoordinatorLayout) rootView, applyCalibration, bottomSheet,
          bottomSheetPageIndicator, bottomSheetPeekGuideline, bottomSheetViewPager,
          debugSurfaceView, dragHandle, hintCalibration, hud, initializingProgressBar, mainContainer,
          previewView, rotateToLandscapeDescription, rotateToLandscapeMessage, obtaVexContainer,
          speedLimitContainer, vanishingPointView);
    }
    // Converts the failing id to its resource name for the message. The exception is a
    // NullPointerException even though the cause is a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
