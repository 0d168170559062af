/*
 * Immutable record of a detected speed sign, an id plus a speed, compared and hashed on both
 * values.
 */
package fenmevex;

final class SpeedSignInfoImpl extends SignDetector.SpeedSignInfo {
    private final String id;
    private final int speed;

    SpeedSignInfoImpl(String id, int speed) {
        if (id != null) {
            this.id = id;
            this.speed = speed;
        } else {
            throw new NullPointerException("Null id");
        }
    }


    public String getId() {
        return this.id;
    }


    public int getSpeed() {
        return this.speed;
    }


    /**
     * Matches any SpeedSignInfo through its getters, so id and speed must both agree; null yields
     * false.
     */
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (other instanceof SignDetector.SpeedSignInfo) {
            SignDetector.SpeedSignInfo speedSignInfo = (SignDetector.SpeedSignInfo) other;
            return (this.id.equals(speedSignInfo.getId()) && this.speed == speedSignInfo.getSpeed());
        }

        return false;
    }


    public int hashCode() {
        // The id hash is XORed with 1000003 (0xF4243), multiplied by 1000003, then XORed with the
        // speed, so signs with the same id but different speeds usually hash apart.
        return (this.id.hashCode() ^ 0xF4243) * 1000003 ^ this.speed;
    }


    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SpeedSignInfo{id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", speed=");
        stringBuilder.append(this.speed);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
