/*
 * Holds typed references to the four required child views of the bottom-sheet page layout plus its
 * ConstraintLayout root. inflate builds the view tree and delegates to bind. bind looks up each
 * child by id in a fixed order and throws a NullPointerException naming the first id it cannot
 * find. Instances come only from bind, so every public field is non-null once construction
 * succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import app.resources2.IdRes;
import app.resources2.LayoutRes;

public final class BottomSheetPageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout collapsedContainer;

  @NonNull
  public final TextView collapsedText;

  @NonNull
  public final FragmentContainerView expandedContainer;

  @NonNull
  public final Guideline textGuideline;

  /**
   * Private, so that bind, which has checked every view, is the sole way to build an instance.
   */
  private BottomSheetPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout collapsedContainer, @NonNull TextView collapsedText,
      @NonNull FragmentContainerView expandedContainer, @NonNull Guideline textGuideline) {
    this.rootView = rootView;
    this.collapsedContainer = collapsedContainer;
    this.collapsedText = collapsedText;
    this.expandedContainer = expandedContainer;
    this.textGuideline = textGuideline;
  }

  /**
   * Returns the ConstraintLayout that bind received as the layout's top view.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so it can supply layout parameters, and does not attach here. The view is
    // added below, once, and only when requested.
    View root = inflater.inflate(LayoutRes.fragment_bottom_sheet_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPageBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it holds the id of the view that was not
    // found.
    int id;
    // Breaking out of this labelled block skips the constructor and falls through to the error
    // path.
    missingId: {
      id = IdRes.collapsed_container;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      ConstraintLayout collapsedContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsedContainer == null) {
        break missingId;
      }

      id = IdRes.collapsed_text;
      TextView collapsedText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (collapsedText == null) {
        break missingId;
      }

      id = IdRes.expanded_container;
      FragmentContainerView expandedContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (expandedContainer == null) {
        break missingId;
      }

      id = IdRes.text_guideline;
      Guideline textGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (textGuideline == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a ConstraintLayout; any other type
      // throws ClassCastException here.
      return new BottomSheetPageBinding((ConstraintLayout) rootView, collapsedContainer,
          collapsedText, expandedContainer, textGuideline);
    }
    // Converts the numeric id into its resource name for a readable message. For example, a
    // missing text_guideline is reported by its full resource name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
