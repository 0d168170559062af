/*
 * Pairs a fixed sound id with a mutable last-played time in nanoseconds, which AlertSoundPlayer
 * uses for throttling. The time stays 0 until it is first set.
 */
package app.resources2;

public class SoundRecord {
    private final int soundId;
    private long lastPlayedNanos;

    public SoundRecord(int soundId) {
        this.soundId = soundId;
    }

    public long getLastPlayedNanos() {
        return lastPlayedNanos;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setLastPlayedNanos(long lastPlayedNanos) {
        this.lastPlayedNanos = lastPlayedNanos;
    }
}
