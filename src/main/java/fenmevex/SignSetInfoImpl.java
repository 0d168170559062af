/*
 * Immutable sign-set identifier, compared and hashed by its id string alone, so it equals any
 * SignSetInfo with an equal id.
 */
package fenmevex;

final class SignSetInfoImpl extends SignDetector.SignSetInfo {
    private final String id;

    /**
     * Rejecting null here lets equals and hashCode dereference id without checks.
     */
    SignSetInfoImpl(String id) {
        if (id != null) {
            this.id = id;
        } else {
            throw new NullPointerException("Null id");
        }
    }

    public String getId() {
        return this.id;
    }


    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (other instanceof SignDetector.SignSetInfo) {
            SignDetector.SignSetInfo signSetInfo = (SignDetector.SignSetInfo) other;
            return this.id.equals(signSetInfo.getId());
        }
        return false;
    }


    public int hashCode() {
        // 0xF4243 is 1000003, the multiplier the other value classes here use; XOR with a constant
        // keeps equal ids hashing equally.
        return this.id.hashCode() ^ 0xF4243;
    }


    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SignSetInfo{id=");
        stringBuilder.append(this.id);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
