/*
 * Store of values keyed by Option, backed by a ValuesArrayMap. get falls back to the option's
 * default, put and remove return this for chaining, and updateDigest lets Option.update write
 * stored values into a MessageDigest.
 */
package app.options;

import androidx.collection.a_2;

import app.util.ValuesArrayMap;

import java.security.MessageDigest;

public final class Options implements DigestUpdater {
    private final a_2 values = new ValuesArrayMap();

    @SuppressWarnings("unchecked")
    private static void updateDigestEntry(Option option, Object value,
                                               MessageDigest messageDigest) {
        option.update(value, messageDigest);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            // The cast throws ClassCastException if h(i) does not return an Option.
            updateDigestEntry((Option) values.h(i), values.l(i), messageDigest);
        }
    }

    public Object get(Option option) {
        // containsKey is checked instead of testing for a null result, so an explicitly stored
        // null is returned as null, not the default.
        if (values.containsKey(option)) {
            return values.get(option);
        }
        return option.getDefaultValue();
    }

    public void putAll(Options other) {
        values.i(other.values);
    }

    public Options remove(Option option) {
        values.remove(option);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashing use only stored entries, not defaults, so an Options holding an
        // option's default value differs from one that leaves it unset.
        if (o instanceof Options) {
            Options other = (Options) o;
            return this.values.equals(other.values);
        }
        return false;
    }

    public Options put(Option option, Object value) {
        values.put(option, value);
        return this;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + values + "}";
    }

}
