/*
 * Fills the single text view from an ObservableState's first field, formatted into a string
 * resource. Construction maps four slots, passes them to the base class and sets the full-refresh
 * bit. setViewModel and change callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings takes and clears the bits, re-registers on the current first field and writes
 * the result. The field is observable slot 0 and the model slot 1.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources2.IdRes;
import app.resources2.StringResources;

public class OnboardingDevicePlacementBindingImpl extends OnboardingDevicePlacementBinding  {

    /**
     * Slots 2 and 3 are found by id. Slots 0 (root) and 1 (text) are not listed, and the
     * constructor clears their tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdRes.button_container, 2);
        sViewsWithIds.put(IdRes.button_ok, 3);
    }
    @NonNull
    private final RelativeLayout rootLayout;

    public OnboardingDevicePlacementBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the array length, one more than the highest slot, 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private OnboardingDevicePlacementBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes buttonContainer, 3 buttonOk and 1 text, matching the base constructor's
        // parameter order.
        super(bindingComponent, root, 2
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the tag on the text view, which was not found by id.
        this.text.setTag(null);
        setRootTag(root);
        // Sets bit 0x4 so the first pass writes the text even with no model.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Registers the model in slot 1 and marks bit 0x2. The field's bit, 0x1, is set only by
        // onChangeText.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the first field registered in executeBindings; slot 1 is the model registered
        // in setViewModel.
        switch (localFieldId) {
            case 0 :
                return onChangeText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModel((app.calverel.ui.ObservableState) object, fieldId);
        }
        return false;
    }
    private boolean onChangeText(androidx.databinding.ObservableField<java.lang.String> Text, int fieldId) {
        // Only field id 0 sets the bit; other ids return false and request no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(app.calverel.ui.ObservableState ViewModel, int fieldId) {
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
            // Reads and clears the flags under the lock, so changes made while views are written
            // set bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.calverel.ui.ObservableState viewModel = this.viewModel;
        androidx.databinding.ObservableField<java.lang.String> text = null;
        java.lang.String textGet = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    text = viewModel.first;
                }
                // Moves slot 0 to the model's current first field, or to null when there is no
                // model.
                updateRegistration(0, text);


                if (text != null) {
                    textGet = text.get();
                }


                // this.text is required because the local variable text shadows the view field.
                // The local holds the ObservableField; the field holds the TextView. The value is
                // passed as the one format argument, even when null.
                textGet = this.text.getResources().getString(StringResources.onboarding_device_placement_text, textGet);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // For example, bit 0x2 alone gives 0x2 & 0x7 = 2, so the text is written.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, textGet);
        }
    }
    // dirty flags: 0x1 observable field of the view model, 0x2 view model, 0x4 everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
