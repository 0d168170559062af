/*
 * Stand-in for androidx.databinding.adapters.TextViewBindingAdapter of the data-binding adapters
 * library, which is not served here. Only setText; it does not do everything the real library does.
 */
package androidx.databinding.adapters;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Writes bound text into a TextView.
 */
public class TextViewBindingAdapter {
    /** Leaves the view alone when the text is unchanged, so a rebind keeps selection and cursor. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Styled text counts as changed when its spans (such as link targets) differ.
        boolean same = text instanceof Spanned ? text.equals(oldText) : TextUtils.equals(text, oldText);
        if (same) {
            return;
        }
        view.setText(text);
    }
}
