/*
 * Checks that ProcessingState derives isDriving from the speed of its location. It also checks
 * that rebuilding through getBuilder changes only the value that was set. Each event is applied by
 * copying the state into a builder, setting one value and building a new state.
 */
package state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drive state the service sends after each navigation event. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingStateTest {

    /**
     * Builds a GPS Location that carries only the given speed, in meters per second.
     */
    private static Location at(float metersPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(metersPerSecond);
        return location;
    }

    @Test
    public void drivingFollowsTheSpeedOfThePosition() {
        ProcessingState initial = ProcessingState.builder().build();
        assertFalse(initial.isDriving());
        // A state built with nothing set reports an empty country, not null.
        assertEquals("", initial.getCountry());

        // The driving threshold lies between 2.5 and 2.8 m/s: 2.5 is not driving, while 2.8 and 30
        // are. A location with no speed set counts as not driving.
        assertFalse(initial.getBuilder().setLocation(at(2.5f)).build().isDriving());
        assertTrue(initial.getBuilder().setLocation(at(2.8f)).build().isDriving());
        assertTrue(initial.getBuilder().setLocation(at(30f)).build().isDriving());
        assertFalse(initial.getBuilder().setLocation(new Location(LocationManager.GPS_PROVIDER)).build().isDriving());
    }

    @Test
    public void eachEventChangesOnlyItsOwnValue() {
        ProcessingState state = ProcessingState.builder().setCountry("DEU").build();
        // Each step starts from the previous state, so country, location, speed limit and
        // navigation flag all build up together.
        state = state.getBuilder().setLocation(at(20f)).build();
        state = state.getBuilder().setSpeedLimit(50).build();
        state = state.getBuilder().setNavigationActive(true).build();

        assertEquals("DEU", state.getCountry());
        assertEquals(50, state.getSpeedLimit());
        assertEquals(20f, state.getLocation().getSpeed(), 0f);
        assertTrue(state.isDriving());
    }
}
