/*
 * Binds the welcome layout, formatting the view model's first field into the title text. The
 * constructor maps two tagged views, marks everything dirty and requests a rebind. setViewModel
 * and change callbacks only raise flags and ask for a rebind. executeBindings takes and clears the
 * flags under the lock, follows the current field and sets the formatted title.
 */
package binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources2.StringResources;

/**
 * Formats ObservableState.first into textTitle through onboarding_welcome_title. Local slot 0 is
 * the view model (flag 0x1) and slot 1 its field (flag 0x2).
 */
public class OnboardingWelcomeBindingImpl extends OnboardingWelcomeBinding  {

    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public OnboardingWelcomeBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, both found by binding tag: 0 is the root and 1 the title.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }
    private OnboardingWelcomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local slots: the view model and its first field.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 alone is enough, since it lies inside the 0x7 mask tested in
                // executeBindings.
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
        // Variable id 1 is the only one this layout accepts; any other returns false.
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
        // Moves the slot 0 listener from the earlier view model to the new one.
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
                return onChangeTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(app.calverel.ui.ObservableState ViewModel, int fieldId) {
        // Only field id 0, the whole-object change, marks the view model dirty.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(androidx.databinding.ObservableField<java.lang.String> Title, int fieldId) {
        // The same rule for the field: another field id returns false and does not rebind.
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
        java.lang.String titleGet = null;
        androidx.databinding.ObservableField<java.lang.String> title = null;

        // Any of the three flags recomputes the title in full.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    title = viewModel.first;
                }
                // Re-registering slot 1 each pass tracks the current view model's field; with no
                // view model it clears the slot with null.
                updateRegistration(1, title);

                if (title != null) {
                    titleGet = title.get();
                }

                // Formats even when the value is null, so the title is always set, with whatever
                // the format string makes of a null argument.
                titleGet = textTitle.getResources().getString(StringResources.onboarding_welcome_title, titleGet);
        }
        // Same mask as above, so the title is only set when it was just recomputed.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, titleGet);
        }
    }
    // dirty flags: 0x1 view model, 0x2 its observable field, 0x4 everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
