package converters;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the settings converters: each value of a setting is stored as one of the entry_value_*
 * strings, which are also the entry values of the setting's list in the settings screen.
 */
abstract class StringValueConverter<T> {
    private final Context context;
    private final Map<T, Integer> stringIds = new LinkedHashMap<>();

    StringValueConverter(Context context) {
        this.context = context;
    }

    final void add(T value, int stringId) {
        stringIds.put(value, stringId);
    }

    /** The stored form of the value; null for a value the setting does not have (such as null). */
    public String format(T value) {
        Integer id = stringIds.get(value);
        return id == null ? null : context.getString(id);
    }

    /** The value stored as that string; the fallback for an empty or unknown string. */
    public T parse(String stored, T fallback) {
        if (stored == null || stored.isEmpty()) {
            return fallback;
        }
        for (Map.Entry<T, Integer> entry : stringIds.entrySet()) {
            if (stored.equals(context.getString(entry.getValue()))) {
                return entry.getKey();
            }
        }
        return fallback;
    }
}
