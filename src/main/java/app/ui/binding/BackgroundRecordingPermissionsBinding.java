/*
 * Defines the data-binding holder for the background-recording permissions layout. It keeps final
 * references to eleven views and a protected slot for the ObservableState that drives the screen.
 * The static bind methods turn an already inflated view into the binding for this layout. The
 * subclass implements setViewModel, registers the model for change notifications, and rebuilds the
 * subtitle text from it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.calverel.ui.ObservableState;
import app.resources2.LayoutRes;

/**
 * Callers hold this type. The subclass fills every view field from the mapped view tree and does
 * the observing and text updates.
 */
public abstract class BackgroundRecordingPermissionsBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonAuthorize;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonDisable;

  @NonNull
  public final CheckBox checkboxDrawOverOtherApps;

  @NonNull
  public final ConstraintLayout layoutDrawOverOtherApps;

  @NonNull
  public final TextView textBottom;

  @NonNull
  public final TextView textDrawOverOtherAppsRationale;

  @NonNull
  public final TextView textDrawOverOtherAppsTitle;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textUserGuide;

  /**
   * Holds the model last passed to setViewModel, which the subclass reads when bindings execute.
   * It stays null until a model is set and may be set back to null.
   */
  protected ObservableState viewModel;

  /**
   * Only stores the views a subclass hands in. _localFieldCount tells the data-binding base how
   * many observable slots to track; the shown subclass passes 2.
   */
  protected BackgroundRecordingPermissionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonAuthorize, LinearLayout buttonContainer,
      Button buttonDisable, CheckBox checkboxDrawOverOtherApps,
      ConstraintLayout layoutDrawOverOtherApps, TextView textBottom,
      TextView textDrawOverOtherAppsRationale, TextView textDrawOverOtherAppsTitle,
      TextView textSubtitle, TextView textTitle, TextView textUserGuide) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonAuthorize = buttonAuthorize;
    this.buttonContainer = buttonContainer;
    this.buttonDisable = buttonDisable;
    this.checkboxDrawOverOtherApps = checkboxDrawOverOtherApps;
    this.layoutDrawOverOtherApps = layoutDrawOverOtherApps;
    this.textBottom = textBottom;
    this.textDrawOverOtherAppsRationale = textDrawOverOtherAppsRationale;
    this.textDrawOverOtherAppsTitle = textDrawOverOtherAppsTitle;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
    this.textUserGuide = textUserGuide;
  }

  /**
   * Implementations store the model, mark the binding dirty and schedule a rebind; null is
   * accepted and clears the model.
   */
  public abstract void setViewModel(@Nullable ObservableState viewModel);

  @NonNull
  public static BackgroundRecordingPermissionsBinding bind(@NonNull View view) {
    // the default component is looked up and passed to the binding
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Asks data binding to build the binding for this view under the
   * fragment_background_recording_permissions layout id. The cast assumes that layout maps to this
   * type.
   */
  @NonNull
  public static BackgroundRecordingPermissionsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BackgroundRecordingPermissionsBinding)ViewDataBinding.bind(component, view, LayoutRes.fragment_background_recording_permissions);
  }
}
