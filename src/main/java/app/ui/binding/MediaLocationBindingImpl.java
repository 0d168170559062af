/*
 * Fills the media location subtitle from an ObservableState's first field. Construction maps the
 * views into six slots, passes them to the base class and sets the full-refresh bit. setViewModel
 * and change callbacks set bits in mDirtyFlags and request a rebind. executeBindings takes and
 * clears those bits, re-registers on the current first field and writes the formatted string into
 * textSubtitle. Here the field is observable slot 0 and the model slot 1, the reverse of the
 * background-recording binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources2.IdRes;
import app.resources2.StringResources;

public class MediaLocationBindingImpl extends MediaLocationBinding  {

    /**
     * Slots 2 to 5 are found by id. Slot 0 (root) and slot 1 (subtitle) are not listed, and the
     * constructor clears their tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdRes.text_title, 2);
        sViewsWithIds.put(IdRes.button_container, 3);
        sViewsWithIds.put(IdRes.button_use_default, 4);
        sViewsWithIds.put(IdRes.button_select, 5);
    }
    @NonNull
    private final LinearLayoutCompat rootLayout;

    public MediaLocationBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the array length, one more than the highest slot, 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private MediaLocationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reorders array slots into the base parameter order: slot 3 is the button container, 5
        // buttonSelect, 4 buttonUseDefault, 1 textSubtitle and 2 textTitle.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.textSubtitle.setTag(null);
        setRootTag(root);
        // Leaves only bit 0x4 set, which executeBindings treats like any other dirty bit and uses
        // to write the subtitle.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 alone already forces a full rewrite.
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
        // Only variable id 1, the view model, is handled; any other id returns false.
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
        // Registers the model in slot 1, so its change bit is 0x2, not 0x1 as in the
        // background-recording binding. Mixing these up would mark the wrong bit.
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
        // Slot numbers match the updateRegistration calls: slot 0 comes from executeBindings, slot
        // 1 from setViewModel.
        switch (localFieldId) {
            case 0 :
                return onChangeSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModel((app.calverel.ui.ObservableState) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSubtitle(androidx.databinding.ObservableField<java.lang.String> Subtitle, int fieldId) {
        // Only field id 0 sets the bit; other property ids return false and request no rebind.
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
            // Reads and clears the flags under the lock, so a change arriving during the write
            // sets bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.calverel.ui.ObservableState viewModel = this.viewModel;
        androidx.databinding.ObservableField<java.lang.String> subtitle = null;
        java.lang.String subtitleGet = null;

        // For example, a change to the first field alone sets 0x1; 0x1 & 0x7 is nonzero, so the
        // subtitle is rebuilt from the new value.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    subtitle = viewModel.first;
                }
                // Re-registering moves slot 0 to the model's current first field, so a field
                // object swapped in on the model is watched from this pass on. A null model
                // registers null.
                updateRegistration(0, subtitle);


                if (subtitle != null) {
                    subtitleGet = subtitle.get();
                }


                // Formats the media location string resource with the field value as its one
                // argument. A null value is still passed.
                subtitleGet = textSubtitle.getResources().getString(StringResources.media_location_subtitle, subtitleGet);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textSubtitle, subtitleGet);
        }
    }
    // dirty flags: 0x1 observable field of the view model, 0x2 view model, 0x4 everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
