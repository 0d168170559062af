/*
 * Binds the terms-of-use layout, turning the two addresses held by the strings object into linked
 * HTML in commonTerms. The constructor maps three views, marks everything dirty and requests a
 * rebind. setStrings and field changes each OR one flag and ask for a rebind. executeBindings
 * clears the flags under the lock and rebuilds the whole text whenever any flag is set.
 */
package binding;

import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources2.IdRes;
import app.resources2.StringResources;

/**
 * Formats the two addresses of the strings variable into commonTerms through
 * tos_terms_and_privacy_policy, as HTML links. Local slot 0 is the strings object (flag 0x1), slot
 * 1 its first field (0x2) and slot 2 its second field (0x4); 0x8 means refresh everything.
 */
public class OnboardingTermsOfUseBindingImpl extends TermsOfUseBinding  {

    /**
     * Only the button is found by id, at slot 2, which the private constructor casts to Button.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdRes.ok_button, 2);
    }
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public OnboardingTermsOfUseBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root and slot 1 the terms text, both found by binding tag; slot 2 by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private OnboardingTermsOfUseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local slots: the strings object and its first and second fields.
        super(bindingComponent, root, 3
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.commonTerms.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x8 alone is enough, since it falls inside the 0xf mask checked in
                // executeBindings.
                mDirtyFlags = 0x8L;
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
        // Variable id 1 is the strings object; any other id returns false.
        if (1 == variableId) {
            setStrings((app.calverel.ui.ObservableState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStrings(@Nullable app.calverel.ui.ObservableState Strings) {
        // Moves the slot 0 listener to the new strings object before the field is replaced.
        updateRegistration(0, Strings);
        this.strings = Strings;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot's flag is 1 shifted by the slot number: a change of the privacy field (slot 2)
        // sets 1 << 2 = 0x4. A fourth slot would land on 0x8, the everything flag. Only field id 0
        // counts.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.calverel.ui.ObservableState strings = this.strings;
        androidx.databinding.ObservableField<java.lang.String> termsUrl = null;
        androidx.databinding.ObservableField<java.lang.String> privacyPolicyUrl = null;
        java.lang.CharSequence commonTermsText = null;

        // The mask covers all four flags, so every cause rebuilds the whole text.
        if ((dirtyFlags & 0xfL) != 0) {
                if (strings != null) {
                    termsUrl = strings.first;
                    privacyPolicyUrl = strings.second;
                }
                // Both fields are re-registered on each pass so the listeners follow the current
                // strings object; with none, both slots are cleared with null.
                updateRegistration(1, termsUrl);
                updateRegistration(2, privacyPolicyUrl);

                // A missing object or field passes null into the format rather than skipping it.
                java.lang.String html = commonTerms.getResources().getString(StringResources.tos_terms_and_privacy_policy,
                        termsUrl != null ? termsUrl.get() : null,
                        privacyPolicyUrl != null ? privacyPolicyUrl.get() : null);
                // Legacy mode parses the formatted string into styled text, so the anchors become
                // link spans in the text.
                commonTermsText = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            // Inside the dirty check, so the text is only set when something changed.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commonTerms, commonTermsText);
        }
    }
    // dirty flags: 0x1 strings, 0x2 its first field, 0x4 its second field, 0x8 everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
