/*
 * Binds the onboarding layout's ConstraintLayout root to its TabLayout page indicator, its
 * ViewPager2 and the start button. inflate creates the tree and calls bind. bind looks up the
 * three children by id in order and throws a NullPointerException naming the first one that is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import app.resources2.IdRes;
import app.resources2.LayoutRes;

public final class OnboardingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout pageIndicator;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final Button start;

  /**
   * Private, so every instance comes from bind after all three views were found.
   */
  private OnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout pageIndicator, @NonNull ViewPager2 pager, @NonNull Button start) {
    this.rootView = rootView;
    this.pageIndicator = pageIndicator;
    this.pager = pager;
    this.start = start;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so parent only supplies layout parameters. The view is
    // added below at most once, and only when asked.
    View root = inflater.inflate(LayoutRes.fragment_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so the error path names the id that failed.
    int id;
    missingId: {
      // Stops at the first failure. If both page_indicator and start are missing, only
      // page_indicator is reported.
      id = IdRes.page_indicator;
      TabLayout pageIndicator = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = IdRes.pager;
      ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = IdRes.start;
      Button start = (Button) ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout; another type throws
      // ClassCastException.
      return new OnboardingBinding((ConstraintLayout) rootView, pageIndicator, pager, start);
    }
    // Resolves the id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
