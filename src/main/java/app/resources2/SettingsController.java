/*
 * Launches the settings screen with the current resolutions and supported sign sets, and reacts to
 * preference changes by previewing sounds. It owns its own AlertSoundPlayer: a changed alert-type
 * key reloads that sound and plays it at once, and a volume change applies the new volume and
 * plays the speed-limit sound. release frees the player and sets it to null, which makes a second
 * release do nothing.
 */
package app.resources2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Size;

import com.valsaren.android.calverel.preferences.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppPreferences;

import log.AppLog;

public class SettingsController implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context context;

    private List resolutions = new ArrayList<>();
    private List supportedSignSets = new ArrayList<>();

    private AlertSoundPlayer alertPlayer;

    public SettingsController(Context context) {
        this.context = context;
        alertPlayer = new AlertSoundPlayer(context, AppPreferences.getInstance().getAlertsVolume());
    }

    public void openSettings() {
        final List<String> resolutionsStringList = new ArrayList<>();
        // Every element must be a Size, or this cast fails with ClassCastException. Both lists are
        // converted to strings at launch time, so later setter calls do not affect an open screen.
        for (Size resolution : (List<Size>) resolutions) {
            resolutionsStringList.add(resolution.toString());
        }
        final List<String> supportedSignSetsStringList = new ArrayList<>(supportedSignSets);
        Bundle bundle = new Bundle();
        bundle.putSerializable("RESOLUTION_KEY", (ArrayList<String>) resolutionsStringList);
        bundle.putStringArrayList("SUPPORTED_SIGN_SETS_KEY", (ArrayList<String>) supportedSignSetsStringList);
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void release() {
        if (alertPlayer != null) {
            alertPlayer.release();
            alertPlayer = null;
        }
    }

    /**
     * Stores the caller's list reference. Its contents are copied only when openSettings runs.
     */
    public void setSupportedSignSets(List supportedSignSets) {
        this.supportedSignSets = supportedSignSets;
    }

    public void setResolutions(List resolutions) {
        this.resolutions = resolutions;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppLog.debug("SettingsController", "onSharedPreferenceChanged " + key);
        AlertType alertType = AppPreferences.parseAlertType(key);
        // Unlike the volume branch below, this path needs alertPlayer to be non-null, so release
        // must not have been called yet. Playing immediately lets the preview ignore the throttle.
        if (alertType != null) {
            alertPlayer.reload(alertType);
            alertPlayer.playNow(alertType);
            return;
        }
        switch (key) {
            case "pref_alerts_volume":
                if (alertPlayer != null) {
                    alertPlayer.setVolume(AppPreferences.getInstance().getAlertsVolume());
                    alertPlayer.playSpeedLimitNow();
                }
                break;
        }

    }
}
