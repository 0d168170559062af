/*
 * Keeps the background-recording subtitle in step with an ObservableState's first field. The
 * constructor maps the views into a twelve-slot array, passes them to the base class and marks
 * everything dirty. setViewModel and change callbacks from the model or its field set bits in
 * mDirtyFlags and request a rebind. executeBindings takes and clears those bits, re-registers on
 * the model's current first field and writes the formatted subtitle into textSubtitle. Observable
 * slot 0 watches the view model and slot 1 watches its first field.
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

public class BackgroundRecordingPermissionsBindingImpl extends BackgroundRecordingPermissionsBinding  {

    /**
     * Maps view ids to array slots 2 to 11. Slots 0 (root layout) and 1 (subtitle) are not listed
     * here; the constructor clears their tags after mapping.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdRes.text_title, 2);
        sViewsWithIds.put(IdRes.layout_draw_over_other_apps, 3);
        sViewsWithIds.put(IdRes.text_draw_over_other_apps_title, 4);
        sViewsWithIds.put(IdRes.checkbox_draw_over_other_apps, 5);
        sViewsWithIds.put(IdRes.text_draw_over_other_apps_rationale, 6);
        sViewsWithIds.put(IdRes.text_bottom, 7);
        sViewsWithIds.put(IdRes.text_user_guide, 8);
        sViewsWithIds.put(IdRes.button_container, 9);
        sViewsWithIds.put(IdRes.button_disable, 10);
        sViewsWithIds.put(IdRes.button_authorize, 11);
    }
    @NonNull
    private final LinearLayoutCompat rootLayout;

    public BackgroundRecordingPermissionsBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the array length, one more than the highest slot, 11.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }
    private BackgroundRecordingPermissionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the observable slot count: one for the model and one for its field. Array slots
        // are reordered into the base constructor's parameter order; for example, slot 11 becomes
        // buttonAuthorize and slot 1 becomes textSubtitle.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Button) bindings[10]
            , (android.widget.CheckBox) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[8]
            );
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        // Clears the tags on the two views that were not found by id, so they carry no mapping
        // markers after construction.
        this.rootLayout.setTag(null);
        this.textSubtitle.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit, so the first executeBindings pass writes the subtitle even
        // before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 0x4 alone already forces every bound value
                // to be rewritten.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings clears the flags, and again after any
            // model or field change.
            return mDirtyFlags != 0;
        }
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1, the view model, is handled. Any other id leaves state untouched and
        // returns false.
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
        // Moves observable slot 0 to the new model before storing it, so a replaced model no
        // longer marks this binding dirty.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Reports the view model property, id 1, as changed to any listeners of this binding, then
        // schedules the rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the model, 1 for its first
        // field.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((app.calverel.ui.ObservableState) object, fieldId);
            case 1 :
                return onChangeSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(app.calverel.ui.ObservableState ViewModel, int fieldId) {
        // Only notifications with field id 0 set the bit. Any other property id returns false and
        // triggers no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x2 when the watched first field reports id 0, so a new subtitle value is picked up
     * on the next pass.
     */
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
            // Reads and clears the flags under the lock. A change arriving while views are written
            // then sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.calverel.ui.ObservableState viewModel = this.viewModel;
        java.lang.String subtitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> subtitle = null;

        // Any of the three bits rebuilds the subtitle, since it is the only bound value. For
        // example, after setViewModel only 0x1 is set, and 0x1 & 0x7 = 1.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    subtitle = viewModel.first;
                }
                // Re-registering on every pass moves slot 1 to whatever first field the model
                // holds now. With a null model, slot 1 is registered with null.
                updateRegistration(1, subtitle);


                if (subtitle != null) {
                    subtitleGet = subtitle.get();
                }


                // The field value becomes the single format argument of the subtitle string
                // resource. When the model or its field is null, that argument is null and the
                // resource is still formatted.
                subtitleGet = textSubtitle.getResources().getString(StringResources.onboarding_background_recording_subtitle, subtitleGet);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Uses the same mask as above, so the text is written on every pass that computed a
            // new string.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textSubtitle, subtitleGet);
        }
    }
    // dirty flags: 0x1 view model, 0x2 its observable field, 0x4 everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
