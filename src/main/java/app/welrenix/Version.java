/*
 * Represents a major.minor.patch version that sorts by its numbers in that order. parse keeps the
 * input text as the display name, while zero gives a 0.0.0 version without setting a name.
 */
package app.welrenix;

public abstract class Version implements Comparable {

    /**
     * Set only by parse. For other instances it keeps its initial value, which getVersionString
     * and toString return.
     */
    private String name = "";

    public static Version zero() {
        return new ThreePartVersion(0, 0, 0);
    }

    public static Version parse(final String version) {
        // Requires exactly three dot-separated parts: "1.2.3" is accepted, while "1.2" throws
        // IllegalArgumentException.
        final String[] parts = version.split("\\.");
        if (parts.length != 3) throw new IllegalArgumentException(version);
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int patch = Integer.parseInt(parts[2]);
            Version v = new ThreePartVersion(major, minor, patch);
            v.name = version;
            return v;
        }
        catch (NumberFormatException e) {
            // Wraps a non-numeric part, as in "1.x.3", so every parse failure surfaces as
            // IllegalArgumentException carrying the input.
            throw new IllegalArgumentException(version);
        }
    }

    /**
     * Later parts matter only when earlier parts tie: 1.10.0 against 1.9.5 returns 1 because minor
     * 10 > 9.
     */
    public int compareVersions(Version other) {
        // compare major number
        if (getMajor() < other.getMajor()) return -1;
        else if (getMajor() > other.getMajor()) return 1;
        // major numbers are equal, compare minor number
        if (getMinor() < other.getMinor()) return -1;
        else if (getMinor() > other.getMinor()) return 1;
        // minor numbers are equal, compare patch number
        if (getPatch() < other.getPatch()) return -1;
        else if (getPatch() > other.getPatch()) return 1;
        // patch numbers are equal
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Casts its argument, so passing something that is not a Version throws
        // ClassCastException.
        return compareVersions((Version) o);
    }

    /**
     * True exactly for 0.0.0, the numbers that zero() produces.
     */
    public boolean isUnknown() {
        return getMajor() == 0 && getMinor() == 0 && getPatch() == 0;
    }

    public abstract int getMajor();

    public abstract int getMinor();

    public abstract int getPatch();

    public String getVersionString() {
        return name;
    }

    @Override
    public String toString() {
        return getVersionString();
    }
}
