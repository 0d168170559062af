/*
 * Abstract data-binding holder for the device placement layout. It keeps a button container, an OK
 * button, one text view and a protected ObservableState slot. The static bind methods wrap an
 * inflated view in the binding for that layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calverel.ui.ObservableState;
import app.resources2.LayoutRes;

public abstract class OnboardingDevicePlacementBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout buttonContainer;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final TextView text;

  /**
   * Holds the model last given to setViewModel; it is nullable and read by the subclass when
   * bindings run.
   */
  protected ObservableState viewModel;

  /**
   * _localFieldCount is the subclass's observable slot count; the shown subclass passes 2.
   */
  protected OnboardingDevicePlacementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout buttonContainer, Button buttonOk, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonContainer = buttonContainer;
    this.buttonOk = buttonOk;
    this.text = text;
  }

  public abstract void setViewModel(@Nullable ObservableState viewModel);

  @NonNull
  public static OnboardingDevicePlacementBinding bind(@NonNull View view) {
    // the default component is looked up and passed to the binding
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static OnboardingDevicePlacementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the fragment_onboarding_device_placement id maps to this binding type.
    return (OnboardingDevicePlacementBinding)ViewDataBinding.bind(component, view, LayoutRes.fragment_onboarding_device_placement);
  }
}
