package binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calverel.ui.ObservableState;
import app.resources2.LayoutRes;

/**
 * Holds the accept button of fragment_onboarding_terms_of_use and the terms-and-privacy text, which
 * the strings variable fills: its first field is the terms-of-use address, its second the privacy
 * policy address.
 */
public abstract class TermsOfUseBinding extends ViewDataBinding {
  @NonNull
  public final Button acceptButton;

  @NonNull
  public final TextView commonTerms;

  protected ObservableState strings;

  protected TermsOfUseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button acceptButton, TextView commonTerms) {
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptButton = acceptButton;
    this.commonTerms = commonTerms;
  }

  public abstract void setStrings(@Nullable ObservableState strings);

  @NonNull
  public static TermsOfUseBinding bind(@NonNull View view) {
    // the default component is looked up and passed to the binding
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TermsOfUseBinding bind(@NonNull View view, @Nullable Object component) {
    return (TermsOfUseBinding)ViewDataBinding.bind(component, view, LayoutRes.fragment_onboarding_terms_of_use);
  }
}
