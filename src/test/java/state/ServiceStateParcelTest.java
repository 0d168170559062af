/*
 * Puts ServiceInfo and AdasState in a Message bundle and sends them through a real Parcel round
 * trip. It checks that every field comes back, both for filled values and for the defaults.
 */
package state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.util.Size;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's status values as they cross a process boundary inside a Messenger message. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStateParcelTest {

    /**
     * Writes the whole Message into a Parcel and reads a new Message back from it, as happens
     * across processes. The class loader is set on the unparcelled Bundle so that getParcelable
     * can load the app's Parcelable classes. Recycling in finally returns the Parcel even if
     * reading fails.
     */
    private static Bundle sendAcrossProcess(Message sent) {
        Parcel parcel = Parcel.obtain();
        try {
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Bundle data = Message.CREATOR.createFromParcel(parcel).peekData();
            data.setClassLoader(ServiceInfo.class.getClassLoader());
            return data;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void serviceInfoAndAdasStateArriveWhole() {
        Message message = Message.obtain(null, 10);
        message.getData().putParcelable("service_info", ServiceInfo.of(true,
                Arrays.asList(new Size(1920, 1080), new Size(1280, 720)), Arrays.asList("eu", "us"), false));
        message.getData().putParcelable("is_adas_enabled", AdasState.of(true));

        Bundle data = sendAcrossProcess(message);

        ServiceInfo info = data.getParcelable("service_info");
        assertTrue(info.isReady());
        // Sizes and sign sets come back as equal lists, in the order they were sent.
        assertEquals(Arrays.asList(new Size(1920, 1080), new Size(1280, 720)), info.getSupportedSizes());
        assertEquals(Arrays.asList("eu", "us"), info.getSignSets());
        assertFalse(info.isProcessing());
        AdasState adas = data.getParcelable("is_adas_enabled");
        assertTrue(adas.isEnabled());

        Message empty = Message.obtain(null, 10);
        // defaults() is not ready and has empty lists, and those lists must arrive as empty lists.
        empty.getData().putParcelable("service_info", ServiceInfo.defaults());
        ServiceInfo defaults = sendAcrossProcess(empty).getParcelable("service_info");
        assertFalse(defaults.isReady());
        assertTrue(defaults.getSupportedSizes().isEmpty());
        assertTrue(defaults.getSignSets().isEmpty());
    }
}
