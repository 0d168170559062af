/*
 * Loads, caches and plays short alert sounds through one SoundPool. Each AlertType resolves to a
 * resource id through the alert name stored in AppPreferences. loadSound caches one SoundRecord
 * per resource id. resIdByStreamId holds an entry only while that sound's load is pending, and
 * onLoadComplete clears it. A request for a sound that is still loading is parked in pendingSound
 * and played once loading finishes. Throttled plays skip a sound that was last played within the
 * minimum interval, while immediate plays ignore that check.
 */
package app.resources2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.settings.AppPreferences;

import common.AppStrings;

/**
 * Plays alert sounds for video recording app.
 * Tracks last play time per sound ID and prevents replaying within a minimum interval.
 */
public class AlertSoundPlayer implements SoundPool.OnLoadCompleteListener {

    /**
     * Cache from resource id to SoundRecord. An entry is removed when its load fails or when
     * unloadSound runs, so the next request loads the sound again.
     */
    private final SparseArray soundsByResId = new SparseArray();

    /**
     * Keyed by the id that SoundPool.load returned, not by a playing stream. A non-zero value
     * means the load has not completed yet.
     */
    private final SparseIntArray resIdByStreamId = new SparseIntArray();

    /**
     * Only the latest sound requested while loading is kept. An earlier pending request is
     * overwritten and never played.
     */
    private SoundRecord pendingSound;

    private Context context;

    private float volume;
    private SoundPool soundPool;
    private long minIntervalNanos;

    public AlertSoundPlayer(Context context, float volume) {
        this.context = context;
        AudioAttributes attrs = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .build();
        soundPool = new SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(attrs)
            .build();
        // The listener is registered before preloading so that completions of these first loads
        // reach onLoadComplete.
        soundPool.setOnLoadCompleteListener(this);
        for (AlertType t : AlertType.values()) preload(t);
        setVolume(volume);
        setMinIntervalMillis(10);
    }

    private int resIdFor(AlertType type) {
        String name = AppPreferences.getInstance().getAlertName(type);
        // 0 stands for "no sound": loadSound and playResource both return early on it.
        return name == null ? 0 : AppStrings.getResourceId(context, name);
    }

    // A sound stays in the map until its load completes.
    private boolean isLoading(@NonNull SoundRecord sound) {
        return resIdByStreamId.get(sound.getSoundId()) != 0;
    }

    @Nullable
    private SoundRecord loadSound(int resId) {
        if (resId == 0) return null;
        SoundRecord existing = (SoundRecord) soundsByResId.get(resId);
        if (existing != null) return existing;
        // SoundPool.load returns 0 on failure, which is turned into a null result below.
        int soundId = soundPool.load(context, resId, 1);
        if (soundId == 0) return null;
        SoundRecord sound = new SoundRecord(soundId);
        soundsByResId.put(resId, sound);
        resIdByStreamId.put(soundId, resId);
        return sound;
    }

    private void preload(AlertType type) {
        loadSound(resIdFor(type));
    }

    private void playStream(int streamId) {
        // Plays once (loop 0) at normal rate with priority 1, using the same volume on both
        // channels.
        soundPool.play(streamId, volume, volume, 1, 0, 1.0f);
    }

    private void unloadSound(int resId) {
        SoundRecord sound = (SoundRecord) soundsByResId.get(resId);
        if (sound != null) {
            soundsByResId.remove(resId);
            int streamId = sound.getSoundId();
            // Removing the pending-load marker here keeps isLoading from reporting a sound that is
            // no longer in the pool.
            resIdByStreamId.delete(streamId);
            soundPool.unload(streamId);
        }
    }

    public void playLaneDeparture() {
        playThrottled(AlertType.LANE_DEPARTURE);
    }

    public void playSpeedLimit() {
        playThrottled(AlertType.SPEED_LIMIT);
    }

    public void playNow(AlertType type) {
        playAlert(type, true);
    }

    public void playResource(int resourceId, boolean immediate) {
        if (resourceId == 0) return; // Invalid resource ID
        
        SoundRecord sound = loadSound(resourceId);
        if (sound == null) return; // Failed to load sound
        
        // The record is cached even while its load is still pending, so this check is needed
        // before calling play.
        if (isLoading(sound)) {
            pendingSound = sound;
            return;
        }

        // Check throttling (unless immediate playback is requested)
        long now = System.nanoTime();
        // Example with the default 10 ms interval (10,000,000 ns): a throttled play 4 ms after the
        // last one returns here, and one 12 ms after it plays. Immediate plays never record their
        // time, so they do not delay later throttled plays.
        if (!immediate && now - sound.getLastPlayedNanos() < minIntervalNanos) {
            return;
        }

        // Update last played time and play
        if (!immediate) {
            sound.setLastPlayedNanos(now);
        }
        playStream(sound.getSoundId());
    }

    public void playThrottled(AlertType type) {
        playAlert(type, false);
    }

    public void playAlert(AlertType type, boolean immediate) {
        playResource(resIdFor(type), immediate);
    }

    public void playSpeedLimitNow() {
        playAlert(AlertType.SPEED_LIMIT, true);
    }

    /**
     * Releases all sound resources.
     * After calling this method, the AlertSoundPlayer instance should not be used.
     */
    public void release() {
        soundPool.setOnLoadCompleteListener(null);
        soundPool.release();
        // Every later play, load or unload dereferences soundPool, so this must be the last call
        // made on the instance.
        soundPool = null;
    }

    /**
     * Sets the minimum interval between repeated plays of the same sound.
     * @param minIntervalMillis minimum interval in milliseconds
     */
    public void setMinIntervalMillis(int minIntervalMillis) {
        // Kept in nanoseconds so it can be compared directly with differences of System.nanoTime.
        this.minIntervalNanos = AppStrings.millisToNanos(minIntervalMillis);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int streamId, int status) {
        // The resource id is read before the marker is deleted because the failure branch needs it
        // to drop the cached record.
        int resId = resIdByStreamId.get(streamId);
        resIdByStreamId.delete(streamId);
        // Status 0 means success. A pending sound is played here without the throttle check and
        // without updating its last-played time.
        if (status == 0) {
            if (pendingSound != null && pendingSound.getSoundId() == streamId) {
                playStream(streamId);
                pendingSound = null;
            }
        } else {
            soundsByResId.remove(resId);
        }
    }

    public void reload(AlertType alertType) {
        // Unloads whatever is cached for the type's currently configured resource, then loads that
        // resource again.
        unloadSound(resIdFor(alertType));
        preload(alertType);
    }
}
