/*
 * Holds a non-null list of sign set names, stored by reference rather than copied. It is equal to
 * any SignSetList with an equal list, and its hash comes from the list's hash alone.
 */
package adas;

import java.util.List;

final class SignSetCapabilities extends SignSetList {
    private final List<String> signSets;

    SignSetCapabilities(List<String> signSets) {
        if (signSets == null) {
            throw new NullPointerException("Null supportedSignSets");
        } else {
            this.signSets = signSets;
        }
    }

    @Override
    public List<String> getSignSets() {
        return this.signSets;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof SignSetList) {
            SignSetList that = (SignSetList)o;
            return this.signSets.equals(that.getSignSets());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Computes 1000003 XOR the list's hash, so equal lists give equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.signSets.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "RecognizerCapabilities{supportedSignSets=" + this.signSets + "}";
    }
}
