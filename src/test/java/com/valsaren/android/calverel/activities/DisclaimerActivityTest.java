/*
 * Builds the disclaimer screen under Robolectric and checks that its terms text carries two link
 * spans. It also checks that its single button reads Accept before acceptance and OK after, and
 * that clicking it finishes the activity. The second label comes from the acceptance flag written
 * between the two builds, not from the click.
 */
package com.valsaren.android.calverel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources2.DisclaimerPrefs;
import app.resources2.IdRes;
import app.settings.AppPreferences;

/**
 * The disclaimer from the settings: the terms with their links, and a button that only closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {
    @Test
    public void showsTheTermsAndClosesOnItsButton() {
        // The preferences singleton is initialised before the activity is built, as the
        // application would do at start.
        AppPreferences.getInstance().init(RuntimeEnvironment.getApplication());
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        TextView terms = activity.findViewById(IdRes.common_terms);
        assertTrue(terms.getText().toString().contains("Terms of use"));
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        // Exactly two URLSpans must cover the terms text, counted over its whole length.
        assertEquals(2, links.length);
        Button accept = activity.findViewById(IdRes.ok_button);
        assertEquals("Accept", accept.getText().toString());
        accept.performClick();
        // Finishing is the button's whole effect here.
        assertTrue(activity.isFinishing());

        // Once accepted, the same button reads OK and still records nothing.
        DisclaimerPrefs.setAccepted(activity, true);
        DisclaimerActivity again = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertEquals("OK", ((Button) again.findViewById(IdRes.ok_button)).getText().toString());
    }
}
