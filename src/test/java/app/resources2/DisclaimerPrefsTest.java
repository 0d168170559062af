/*
 * Checks DisclaimerPrefs against the package's versionName, which is changed in place through the
 * shadow PackageManager so that each later call sees the new version. Acceptance stored under one
 * version stops counting once the version changes. A reset clears both the acceptance and the need
 * to accept again.
 */
package app.resources2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The terms are asked for again once the app's version changes. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerPrefsTest {

    @Test
    public void acceptanceHoldsForOneVersionOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The mutable PackageInfo is the one the package manager answers from, so editing
        // versionName simulates an upgrade without reinstalling.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "3.3";

        // A fresh install has accepted nothing for any version.
        assertTrue(DisclaimerPrefs.needsReacceptance(app));
        assertFalse(DisclaimerPrefs.isAccepted(app));

        DisclaimerPrefs.resetAcceptance(app);
        DisclaimerPrefs.setAccepted(app, true);
        assertFalse(DisclaimerPrefs.needsReacceptance(app));
        assertTrue(DisclaimerPrefs.isAccepted(app));

        // Acceptance was stored under 3.3, so moving to 3.4 asks for it again.
        info.versionName = "3.4";
        assertTrue(DisclaimerPrefs.needsReacceptance(app));

        // After the reset, 3.4 no longer asks for re-acceptance, yet nothing counts as accepted.
        DisclaimerPrefs.resetAcceptance(app);
        assertFalse(DisclaimerPrefs.needsReacceptance(app));
        assertFalse(DisclaimerPrefs.isAccepted(app));
    }
}
