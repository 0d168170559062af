/*
 * Binds the onboarding permissions layout, where the only value written is the subtitle text. The
 * constructor maps seventeen views, passes sixteen of them to the base binding, marks everything
 * dirty and asks for a rebind. setViewModel and changes on the view model or its first field only
 * raise a dirty flag and request a rebind. executeBindings later takes and clears the flags under
 * the lock, follows the current field, formats the subtitle and sets it. The check boxes, layouts
 * and other texts are only exposed as fields and are never written here.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources2.IdRes;
import app.resources2.StringResources;
import app.ui.binding.OnboardingPermissionsBinding;

/**
 * Formats ObservableState.first into the subtitle (textSecond) through
 * onboarding_permissions_subtitle. The camera, location and microphone rows are the first, second
 * and third check box, layout and title/rationale pair. Local slot 0 is the view model (flag 0x1)
 * and slot 1 its field (flag 0x2).
 */
public class OnboardingPermissionsBindingImpl extends OnboardingPermissionsBinding  {

    /**
     * Maps each view id to its index in the bindings array; these indices and the casts in the
     * private constructor must agree, or inflation fails with a ClassCastException.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdRes.text_title, 2);
        sViewsWithIds.put(IdRes.layout_camera, 3);
        sViewsWithIds.put(IdRes.checkbox_camera, 4);
        sViewsWithIds.put(IdRes.text_camera_title, 5);
        sViewsWithIds.put(IdRes.text_camera_rationale, 6);
        sViewsWithIds.put(IdRes.layout_location, 7);
        sViewsWithIds.put(IdRes.checkbox_location, 8);
        sViewsWithIds.put(IdRes.text_location_title, 9);
        sViewsWithIds.put(IdRes.text_location_rationale, 10);
        sViewsWithIds.put(IdRes.layout_microphone, 11);
        sViewsWithIds.put(IdRes.checkbox_microphone, 12);
        sViewsWithIds.put(IdRes.text_microphone_title, 13);
        sViewsWithIds.put(IdRes.text_microphone_rationale, 14);
        sViewsWithIds.put(IdRes.button_container, 15);
        sViewsWithIds.put(IdRes.ok_button, 16);
    }
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public OnboardingPermissionsBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root and slot 1 the subtitle, both found by binding tag; 2 to 16 by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }
    private OnboardingPermissionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local observable slots, the view model and its field, as used by
        // updateRegistration. The views follow the base constructor's parameter order, not slot
        // order, so the button at slot 16 comes first.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[16]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.CheckBox) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The binding tags were only needed to find these two views in mapBindings; they are
        // cleared once the views are held in fields.
        this.rootLayout.setTag(null);
        this.textSecond.setTag(null);
        setRootTag(root);
        // Setting the everything flag makes the first pass format the subtitle even before any
        // view model is set, then with a null argument.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough: 0x4 alone falls inside the 0x7 mask that
                // executeBindings tests, so earlier flags would add nothing.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the only one this layout takes; any other id returns false so the
        // caller can tell it was not accepted.
        if (1 == variableId) {
            setViewModel((app.calverel.ui.ObservableState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable app.calverel.ui.ObservableState ViewModel) {
        // Re-registering slot 0 moves the listener from any earlier view model to the new one
        // before the field is replaced.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((app.calverel.ui.ObservableState) object, fieldId);
            case 1 :
                return onChangeSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(app.calverel.ui.ObservableState ViewModel, int fieldId) {
        // Only field id 0, the change of the whole object, sets the flag and returns true; any
        // other id is ignored and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(androidx.databinding.ObservableField<java.lang.String> Subtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.calverel.ui.ObservableState viewModel = this.viewModel;
        java.lang.String subtitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> subtitle = null;

        // Any of the three flags leads to the same full recompute, since the one output depends on
        // both the view model and its field.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    subtitle = viewModel.first;
                }
                // Re-registering slot 1 on each pass follows whatever field the current view model
                // holds, so replacing the view model moves the listener; with no view model the
                // slot is cleared with null.
                updateRegistration(1, subtitle);

                if (subtitle != null) {
                    subtitleGet = subtitle.get();
                }

                // The format runs even when the field or its value is null, so the subtitle is
                // always set, with whatever the format string makes of a null argument.
                subtitleGet = textSecond.getResources().getString(StringResources.onboarding_permissions_subtitle, subtitleGet);
        }
        // Same mask as above, so setText runs exactly when the subtitle was recomputed.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textSecond, subtitleGet);
        }
    }
    // dirty flags: 0x1 view model, 0x2 its observable field, 0x4 everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
