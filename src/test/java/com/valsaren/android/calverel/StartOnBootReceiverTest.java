/*
 * Checks that a boot broadcast leads to background recording only when the start-on-boot
 * preference is on. With the default setting, a first broadcast starts no service. The preference
 * is then committed and the same broadcast sent again, the host's service is started, and the test
 * waits for the SDK to initialise, the controller to record and one file to appear in media. The
 * recorded start reason is checked last.
 */
package com.valsaren.android.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valsaren.android.calverel.activities.CameraHost;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources2.RecordingTrigger;
import calverel.core.CalverelSdk;
import calverel.core.InitState;

/** Start on boot: the system's BOOT_COMPLETED reaches the manifest's receiver with no screen open. */
@RunWith(RobolectricTestRunner.class)
public class StartOnBootReceiverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CameraHost host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void bootCompletedRecordsInTheBackgroundOnlyWithTheSettingOn() throws Exception {
        host = new CameraHost(folder.newFolder("videos"));
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

        host.app.sendBroadcast(boot);
        // Idling the main looper runs the broadcast's delivery before the service check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host.app).getNextStartedService());

        // commit() writes synchronously, so the receiver sees the setting on the second broadcast.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_start_on_boot", true).commit();
        host.app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        host.startService();
        File media = new File(host.libraryRoot, "media");
        host.waitFor("recording", () -> CalverelSdk.getInstance().getState() == InitState.INITIALIZED
                && CalverelSdk.getInstance().getCameraController().isRecording()
                && media.list() != null && media.list().length == 1);

        assertEquals(RecordingTrigger.APP_LAUNCH, host.sdkCallback("recordingStartReason"));
    }
}
