/*
 * Abstract data-binding holder for the onboarding permissions layout. It keeps one button, a
 * FrameLayout container, three CheckBoxes, three ConstraintLayouts, eight TextViews and a
 * protected ObservableState slot. The constructor only stores the views it is given. The static
 * bind methods turn an inflated view into the binding for fragment_onboarding_permissions. The
 * subclass implementing setViewModel decides which model values reach which views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calverel.ui.ObservableState;
import app.resources2.LayoutRes;

public abstract class OnboardingPermissionsBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CheckBox checkBoxFirst;

  @NonNull
  public final CheckBox checkBoxSecond;

  @NonNull
  public final CheckBox checkBoxThird;

  @NonNull
  public final ConstraintLayout layoutFirst;

  @NonNull
  public final ConstraintLayout layoutSecond;

  @NonNull
  public final ConstraintLayout layoutThird;

  @NonNull
  public final TextView textFirst;

  @NonNull
  public final TextView textSecond;

  @NonNull
  public final TextView textThird;

  @NonNull
  public final TextView textFourth;

  @NonNull
  public final TextView textFifth;

  @NonNull
  public final TextView textSixth;

  @NonNull
  public final TextView textSeventh;

  @NonNull
  public final TextView textEighth;

  /**
   * Holds the model last passed to setViewModel; it may be null and is read by the subclass.
   */
  protected ObservableState viewModel;

  /**
   * Views arrive in a fixed parameter order. Swapping two arguments of the same type, such as two
   * TextViews, would still compile, so the subclass call must match this order exactly.
   */
  protected OnboardingPermissionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button button, FrameLayout container, CheckBox checkBoxFirst,
      CheckBox checkBoxSecond, CheckBox checkBoxThird, ConstraintLayout layoutFirst,
      ConstraintLayout layoutSecond, ConstraintLayout layoutThird, TextView textFirst,
      TextView textSecond, TextView textThird, TextView textFourth, TextView textFifth,
      TextView textSixth, TextView textSeventh, TextView textEighth) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.container = container;
    this.checkBoxFirst = checkBoxFirst;
    this.checkBoxSecond = checkBoxSecond;
    this.checkBoxThird = checkBoxThird;
    this.layoutFirst = layoutFirst;
    this.layoutSecond = layoutSecond;
    this.layoutThird = layoutThird;
    this.textFirst = textFirst;
    this.textSecond = textSecond;
    this.textThird = textThird;
    this.textFourth = textFourth;
    this.textFifth = textFifth;
    this.textSixth = textSixth;
    this.textSeventh = textSeventh;
    this.textEighth = textEighth;
  }

  /**
   * Implementations receive the model, which may be null, and are expected to update the bound
   * views from it.
   */
  public abstract void setViewModel(@Nullable ObservableState viewModel);

  @NonNull
  public static OnboardingPermissionsBinding bind(@NonNull View view) {
    // the default component is looked up and passed to the binding
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Builds the binding for this view under the fragment_onboarding_permissions layout id. The cast
   * assumes that layout maps to this type.
   */
  @NonNull
  public static OnboardingPermissionsBinding bind(@NonNull View view, @Nullable Object component) {
    return (OnboardingPermissionsBinding)ViewDataBinding.bind(component, view, LayoutRes.fragment_onboarding_permissions);
  }
}
