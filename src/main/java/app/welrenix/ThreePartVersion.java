package app.welrenix;

/**
 * Stores a version as major, minor and patch numbers. It gives value equality with any Version
 * that has the same three numbers.
 */
final class ThreePartVersion extends Version {
    private final int major;
    private final int minor;
    private final int patch;

    ThreePartVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Compares through getters, so it matches any Version subclass with equal numbers,
        // whatever its stored name.
        if (o instanceof Version) {
            Version that = (Version) o;
            return major == that.getMajor()
                    && minor == that.getMinor()
                    && patch == that.getPatch();
        }
        return false;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int hashCode() {
        // Multiply-then-XOR hash over the three numbers, in the same order used by equals.
        int h = 1;
        h *= 1000003;
        h ^= major;
        h *= 1000003;
        h ^= minor;
        h *= 1000003;
        h ^= patch;
        return h;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public int getPatch() {
        return patch;
    }
}
