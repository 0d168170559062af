/*
 * Compares every public static int field of StringResources and ArrayResources with the id the
 * built resources give that field's name under the string or array type. Names that resolve to
 * nothing are skipped. The test fails if no field was compared at all, so an empty holder cannot
 * pass. One entry is also checked by name outright.
 */
package app.resources2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ids in the holder classes are the ids the built resources carry. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void everyDefinedStringAndArrayHasItsHolderId() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        int checked = 0;
        // Each row pairs a holder class with the resource type its field names are looked up
        // under.
        Object[][] holders = {{StringResources.class, "string"}, {ArrayResources.class, "array"}};
        for (Object[] holder : holders) {
            for (Field field : ((Class<?>) holder[0]).getFields()) {
                // getFields also returns instance fields and fields of other types; only static
                // ints are ids.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                // Only what the app defines is pinned; a holder name nothing defines has no id.
                int defined = resources.getIdentifier(field.getName(), (String) holder[1], packageName);
                if (defined == 0) {
                    continue;
                }
                // A static field, so no instance is passed.
                int id = field.getInt(null);
                assertEquals(field.getName(), id, defined);
                // The id must also map back to an entry of the same name, not merely equal some
                // number.
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                checked++;
            }
        }
        // Fails a run in which every field was skipped.
        assertTrue(checked > 0);
        // Pins one entry directly, so this holder field has to exist and resolve.
        assertEquals("entry_value_pref_speed_units_miles_per_hour",
                resources.getResourceEntryName(StringResources.entry_value_pref_speed_units_miles_per_hour));
    }
}
