package binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calverel.ui.ObservableState;
import app.resources2.LayoutRes;

/**
 * Holds the title of fragment_onboarding_welcome and the view model whose first field (the app
 * name) fills it.
 */
public abstract class OnboardingWelcomeBinding extends ViewDataBinding {
  @NonNull
  public final TextView textTitle;

  protected ObservableState viewModel;

  protected OnboardingWelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textTitle = textTitle;
  }

  public abstract void setViewModel(@Nullable ObservableState viewModel);

  @NonNull
  public static OnboardingWelcomeBinding bind(@NonNull View view) {
    // the default component is looked up and passed to the binding
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static OnboardingWelcomeBinding bind(@NonNull View view, @Nullable Object component) {
    return (OnboardingWelcomeBinding)ViewDataBinding.bind(component, view, LayoutRes.fragment_onboarding_welcome);
  }
}
