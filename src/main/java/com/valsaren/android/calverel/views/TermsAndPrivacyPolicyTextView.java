/*
 * Shows a terms-and-privacy notice as tappable links. Each constructor fills a string resource
 * with two URLs, parses the result as HTML and turns on link clicks, so the text is set however
 * the view is inflated or built.
 */
package com.valsaren.android.calverel.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources2.StringResources;

public class TermsAndPrivacyPolicyTextView extends AppCompatTextView {
    public TermsAndPrivacyPolicyTextView(Context context) {
        super(context);
        applyTermsText(context);
    }

    public TermsAndPrivacyPolicyTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyTermsText(context);
    }

    public TermsAndPrivacyPolicyTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyTermsText(context);
    }

    private void applyTermsText(Context context) {
        // The terms URL is passed first and the privacy URL second, so the resource's placeholders
        // must take them in that order.
        CharSequence termsText = Html.fromHtml(
                context.getString(StringResources.tos_terms_and_privacy_policy,
                        "https://www.vendor.example/terms-and-conditions-of-use",
                        "https://vendor.example/calverel-privacy/"),
                Html.FROM_HTML_MODE_LEGACY);
        setText(termsText);
        // Without a link movement method the anchors are styled but tapping them does nothing.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
