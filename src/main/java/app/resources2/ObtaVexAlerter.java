/*
 * Produces speed-camera alerts from camera and speed updates. onCameraAhead refreshes the volume,
 * plays the over-speed sound and speaks a spoken message when those options are enabled, then
 * picks a beep sound for the distance and starts beeping according to the radar mode.
 * onSpeedUpdate picks the beep sound again and, in WHEN_SPEEDING mode, stops or restarts the beep
 * loop. The shared beeping flag and beepSoundId link these paths to a self-reposting runnable that
 * plays a beep every 500 ms. stopBeeping is the only way the loop ends.
 */
package app.resources2;

import obtavex.SpeedingAlertSetting;

import app.welrenix.SpeedCameraType2;

import app.settings.AppPreferences;

import common.AppStrings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.valsaren.components.units.UnitsFormatter;
import com.valsaren.components.units.ValueWithUnits;

import java.util.Locale;

public class ObtaVexAlerter {

    private final Handler handler = new Handler();

    private int beepSoundId;

    private TextToSpeech tts;

    /**
     * beepSoundId is read on every run, so a new distance band changes the sound from the next
     * beep. Immediate playback skips AlertSoundPlayer's throttle.
     */
    private final Runnable beepRunnable = new Runnable() {
        @Override
        public void run() {
            if (beeping) {
                alertPlayer.playResource(beepSoundId, true);
                handler.postDelayed(beepRunnable, 500);
            }
        }
    };

    /**
     * Starts true although nothing is scheduled. onSpeedUpdate starts the loop only when this is
     * false, that is, after stopBeeping has run.
     */
    private boolean beeping = true;
    private final AlertSoundPlayer alertPlayer;

    private final Context context;

    public ObtaVexAlerter(Context context) {
        alertPlayer = new AlertSoundPlayer(context, AppPreferences.getInstance().getAlertsVolume());
        this.context = context;
    }

    public void onSpeedUpdate(float vehicleSpeedUnits, float cameraSpeedUnits, int distance) {
        beepSoundId = selectSoundId(distance);
        if (AppPreferences.getInstance().getObtaVexRadarMode() == SpeedingAlertSetting.WHEN_SPEEDING) {
            // Example: 48 against a 50 camera limit stops the beeping. 50 against 50 starts it,
            // whereas updateBeep requires strictly higher speed.
            if (vehicleSpeedUnits < cameraSpeedUnits) {
                stopBeeping();
            } else if (!beeping) {
                startBeeping();
            }
        }
    }

    public void onCameraAhead(SpeedCameraType2 type, float vehicleSpeedUnits, float cameraSpeedUnits, int distance) {
        alertPlayer.setVolume(AppPreferences.getInstance().getAlertsVolume());
        if (AppPreferences.getInstance().isObtaVexBeep()) {
            announceOverSpeed();
        }
        if (AppPreferences.getInstance().isObtaVexVoice()) {
            speakAlert(type, cameraSpeedUnits);
        }
        updateBeep(vehicleSpeedUnits, cameraSpeedUnits, distance);
    }

    private void announceOverSpeed() {
        // String.valueOf turns a null alert name into the text "null" instead of passing null.
        int resourceId = AppStrings.getResourceId(context,
                String.valueOf(AppPreferences.getInstance().getAlertName(AlertType.SAFETY_CAMERA_OVER_SPEED)));
        alertPlayer.playResource(resourceId, true);
    }

    private int selectSoundId(int distance) {
        int distanceUnits = AppPreferences.getInstance().getObtaVexDistance();
        AlertType alertType = AlertType.SAFETY_CAMERA_BEEP_RARE;
        // Thresholds are thirds of the configured distance, computed with integer division. With
        // 900: below 300 is frequent, 300–599 is medium, and 600 or more is rare. With 100 the
        // cut-offs are 33 and 66, so 33 counts as medium.
        if (distance < distanceUnits / 3) {
            alertType = AlertType.SAFETY_CAMERA_BEEP_FREQUENT;
        } else if (distance < 2 * distanceUnits / 3) {
            alertType = AlertType.SAFETY_CAMERA_BEEP_MEDIUM;
        }
        int beepSoundId = AppStrings.getResourceId(context,
                String.valueOf(AppPreferences.getInstance().getAlertName(alertType)));
        return beepSoundId;
    }

    private static Locale resolveLocale(Context context) {
        // Falls back to the older single-locale field when the locale list is empty.
        if (context.getResources().getConfiguration().getLocales().isEmpty()) {
            return context.getResources().getConfiguration().locale;
        }
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    private void speakAlert(SpeedCameraType2 type, float cameraSpeedUnits) {
        String message = buildSpeechText(type, (int) cameraSpeedUnits);
        final String KEY = "ExampleCalverelTTSObtaVex";
        final Locale locale = resolveLocale(context);
        // Each alert shuts down the previous engine and builds a new one. The text is spoken only
        // in the init callback, once the engine reports SUCCESS, and it replaces any queued
        // speech.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(locale);
                Bundle bundle = new Bundle();
                // The volume is read when the engine is ready, not when the alert arrives.
                final float volume = AppPreferences.getInstance().getAlertsVolume();
                bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
                tts.speak(message, TextToSpeech.QUEUE_FLUSH, bundle, KEY);
            }
        });
    }

    private void updateBeep(float vehicleSpeedUnits, float cameraSpeedUnits, int distance) {
        beepSoundId = selectSoundId(distance);
        // ENABLED always starts beeping, and WHEN_SPEEDING starts only when the vehicle is
        // strictly faster. Any other mode leaves the current beep state unchanged.
        switch (AppPreferences.getInstance().getObtaVexRadarMode()) {
            case ENABLED:
                startBeeping();
                break;
            case WHEN_SPEEDING:
                if (vehicleSpeedUnits > cameraSpeedUnits) {
                    startBeeping();
                }
                break;
        }
    }

    public void stopBeeping() {
        beeping = false;
        handler.removeCallbacks(beepRunnable);
    }

    private void startBeeping() {
        beeping = true;
        // Removing the pending runnable first keeps repeated starts from running parallel beep
        // loops. The first beep comes 500 ms later.
        handler.removeCallbacks(beepRunnable);
        handler.postDelayed(beepRunnable, 500);
    }

    private String buildSpeechText(SpeedCameraType2 type, int speed) {
        final ValueWithUnits valueWithUnits = new ValueWithUnits();
        final UnitsFormatter unitsFormatter = new UnitsFormatter(
                AppPreferences.getInstance().getDistanceUnits(),
                AppPreferences.getInstance().getSpeedUnits());
        // The speed is formatted in the user's distance and speed units before being inserted into
        // the spoken text.
        unitsFormatter.formatSpeed(speed, valueWithUnits);
        String speedLimit = context.getString(StringResources.above_speed,
                valueWithUnits.getValue(), AppStrings.getSpeedUnitLabel(valueWithUnits.getUnits(), context));
        if (type == SpeedCameraType2.MOBILE) {
            // A limit of 5 or less, after the int truncation done by the caller, is spoken without
            // any speed value.
            if (speed <= 5) {
                return context.getResources().getString(StringResources.Speaker_safety_camera_mobile_ahead);
            } else {
                return String.format(
                        context.getResources().getString(StringResources.Speaker_safety_camera_mobile_with_speed_limit_ahead),
                        speedLimit);
            }
        } else {
            if (speed <= 5) {
                return context.getResources().getString(StringResources.Speaker_safety_camera_ahead);
            } else {
                return String.format(
                        context.getResources().getString(StringResources.Speaker_safety_camera_with_speed_limit_ahead),
                        speedLimit);
            }
        }
    }
}
