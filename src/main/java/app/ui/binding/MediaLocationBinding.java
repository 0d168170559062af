/*
 * Abstract data-binding holder for the media location layout. It keeps five views and a protected
 * ObservableState slot that the subclass fills through setViewModel. The static bind methods wrap
 * an inflated view in the binding for this layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calverel.ui.ObservableState;
import app.resources2.LayoutRes;

public abstract class MediaLocationBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonSelect;

  @NonNull
  public final Button buttonUseDefault;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  /**
   * Holds the model last given to setViewModel. It may be null and is read by the subclass when
   * bindings run.
   */
  protected ObservableState viewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass needs; the shown subclass
   * passes 2.
   */
  protected MediaLocationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout buttonContainer, Button buttonSelect, Button buttonUseDefault,
      TextView textSubtitle, TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonContainer = buttonContainer;
    this.buttonSelect = buttonSelect;
    this.buttonUseDefault = buttonUseDefault;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
  }

  public abstract void setViewModel(@Nullable ObservableState viewModel);

  @NonNull
  public static MediaLocationBinding bind(@NonNull View view) {
    // the default component is looked up and passed to the binding
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MediaLocationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the fragment_media_location layout id maps to this binding type.
    return (MediaLocationBinding)ViewDataBinding.bind(component, view, LayoutRes.fragment_media_location);
  }
}
