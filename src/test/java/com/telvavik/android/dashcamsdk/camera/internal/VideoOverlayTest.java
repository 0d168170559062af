/*
 * Checks the overlay view that the controller draws into recordings. A test data source handed to
 * the controller lets the test push a timestamp, location, road name, speed limit and region to
 * every listener the controller registered. The test then reads the overlay's views back: plain
 * text fields by reflection, TextViews directly, and the speed-limit sign's background by resource
 * name. The first test also switches to miles per hour and to the USA region, then replaces the
 * source. The second test starts a recording with the map turned off and checks that the overlay
 * keeps that configuration.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.camera.OverlayConfiguration;
import app.camera.VideoConfiguration;
import app.library.VideoLibrary;
import app.welrenix.SpeedCamera;

import calverel.core.IdResources;

import com.valsaren.components.speed_limits.SpeedLimitSource;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The overlay drawn into the recording shows what the SDK's data source reports: date and
 * time, coordinates, speed in the chosen units, the speed limit sign by country and the road.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void overlayShowsTheDataSourceValues() throws Exception {
        RecordingHost host = new RecordingHost(tmp.newFolder("ValsarenCalverel"), 1L << 30);
        VideoLibrary library = new VideoLibrary(host.context, host.rootFolder());
        CameraControllerImpl controller = new CameraControllerImpl(host.context, library, null);
        // Read right after construction: this test never starts the camera and drives the overlay
        // only through the data source.
        DefaultOverlayView overlay = (DefaultOverlayView) RecordingHost.field(controller, "overlayView");
        DataSource source = new DataSource();
        source.region = "DEU";
        // setDataSource has the controller add its listeners to source.listeners, which
        // setTimestamp and the loops below call.
        controller.setDataSource(source);

        // Seconds since the epoch: the expected text below formats the same instant as
        // 1_700_000_000_000 milliseconds, with a short date and a long time in the default locale.
        source.setTimestamp(1_700_000_000L);
        Location location = new Location("gps");
        location.setLatitude(52.52);
        // A negative longitude is shown as its absolute value with W, so -13.405 reads "13.40500°
        // W"; both coordinates get five decimals.
        location.setLongitude(-13.405);
        // 25 m/s times 3.6 gives 90 km/h, and about 55.9 mph, shown rounded as 56 after the unit
        // switch.
        location.setSpeed(25f);
        for (CameraDataSource.CameraDataListener listener : source.listeners) {
            listener.onLocationChanged(location);
            // Semicolons between road names are shown as slashes, so "A1;E15" becomes "A1/E15".
            listener.onRoadName("A1;E15");
            listener.onSpeedLimit(80, SpeedLimitSource.MAP);
        }

        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date(1_700_000_000_000L)),
                text(overlay, IdResources.date_time));
        assertEquals("52.52000\u00b0 N", text(overlay, IdResources.latitude));
        assertEquals("13.40500\u00b0 W", text(overlay, IdResources.longitude));
        assertEquals("90", textView(overlay, IdResources.speed_text));
        assertEquals("km/h", textView(overlay, IdResources.speed_unit_text));
        assertEquals("A1/E15", textView(overlay, IdResources.current_road_name));
        assertEquals(View.VISIBLE, overlay.findViewById(IdResources.current_road_container).getVisibility());
        assertEquals("80", textView(overlay, IdResources.view_speed_limit));
        // Region "DEU" picks the European sign background.
        assertEquals("speed_limit_eu_bg", signStyle(overlay));

        overlay.setConfiguration(OverlayConfiguration.createDefault()
                .setSpeedUnits(OverlayConfiguration.SpeedUnit2.MILES_PER_HOUR).build());
        for (CameraDataSource.CameraDataListener listener : source.listeners) {
            listener.onRegionCode("USA");
        }
        assertEquals("speed_limit_us_bg", signStyle(overlay));
        assertEquals("56", textView(overlay, IdResources.speed_text));
        assertEquals("mph", textView(overlay, IdResources.speed_unit_text));
        // The limit of 80 km/h is about 49.7 mph and is shown as 50.
        assertEquals("50", textView(overlay, IdResources.view_speed_limit));

        // A replaced data source no longer reaches the overlay.
        controller.setDataSource(new DataSource());
        // The controller removed its listeners from the old source when the new one was set.
        assertEquals(0, source.listeners.size());
        controller.release();
    }

    @Test
    public void aRecordingWithoutTheMapStillCarriesTheTextOverlay() throws Exception {
        RecordingHost host = new RecordingHost(tmp.newFolder("ValsarenCalverel"), 1L << 30);
        VideoLibrary library = new VideoLibrary(host.context, host.rootFolder());
        CameraControllerImpl controller = new CameraControllerImpl(host.context, library, null);
        RecordingHost.startCamera(controller);
        OverlayConfiguration.OverlayConfigurationBuilder builder = OverlayConfiguration.createDefault();
        // The map is turned off on the builder by reflection before build().
        Method setMapEnabled = builder.getClass().getMethod("setMapEnabled", boolean.class);
        setMapEnabled.setAccessible(true);
        setMapEnabled.invoke(builder, false);
        OverlayConfiguration withoutMap = builder.build();

        controller.startRecording(VideoConfiguration.createDefault().setVideoSize(new Size(640, 480))
                .setOverlayConfiguration(withoutMap).build());
        // Waits until the controller has set its previewSurface field, the sign that the
        // recording's text overlay surface is up.
        RecordingHost.waitFor("text overlay surface", () -> RecordingHost.fieldOrNull(controller, "previewSurface") != null);
        DefaultOverlayView overlay = (DefaultOverlayView) RecordingHost.field(controller, "overlayView");
        // The overlay holds the same configuration that was passed in the video configuration.
        assertEquals(withoutMap, RecordingHost.field(overlay, "configuration"));
        controller.stopRecording();
        controller.release();
    }

    /**
     * For overlay views that are not TextViews: reads their field named "text" by reflection.
     */
    private static String text(View root, int id) throws Exception {
        return (String) RecordingHost.field(root.findViewById(id), "text");
    }

    private static String textView(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the sign view inside the speed_limit container and returns the resource entry name its
     * background was created from, such as "speed_limit_eu_bg".
     */
    private static String signStyle(View root) {
        ViewGroup container = root.findViewById(IdResources.speed_limit);
        View sign = container.findViewById(IdResources.view_speed_limit);
        int resId = shadowOf(sign.getBackground()).getCreatedFromResId();
        return root.getResources().getResourceEntryName(resId);
    }

    /** The SDK's camera data source as the map SDK feeds it. */
    private static final class DataSource implements CameraDataSource {
        /**
         * Copy-on-write, so changing the list while a loop iterates it does not throw
         * ConcurrentModificationException.
         */
        final List<CameraDataListener> listeners = new CopyOnWriteArrayList<>();
        /**
         * Returned as the extras map; the test never puts an entry in it.
         */
        final Map<SpeedLimitSource, Integer> limits = new HashMap<>();
        long timestamp;
        String region;

        @Override
        public void addListener(CameraDataListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(CameraDataListener listener) {
            listeners.remove(listener);
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            for (CameraDataListener listener : listeners) {
                listener.onTimestamp(timestamp);
            }
        }

        @Override
        public String getRegionCode() {
            return region;
        }

        @Override
        public String getRoadName() {
            return "";
        }

        @Override
        public Map getExtras() {
            return limits;
        }

        @Override
        public SpeedCamera getSpeedCamera() {
            return null;
        }

        @Override
        public Location getLocation() {
            return null;
        }
    }
}
