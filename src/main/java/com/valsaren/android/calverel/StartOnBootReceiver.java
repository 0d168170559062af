package com.valsaren.android.calverel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.settings.AppPreferences;

/**
 * Starts the capture service with recording after the device has booted, when the "start on
 * boot" setting is on.
 */
public class StartOnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && AppPreferences.getInstance().isStartOnBoot()) {
            Intent start = CaptureService.createStartIntent(context, null)
                    .putExtra("record_on_startup", true);
            ContextCompat.startForegroundService(context, start);
        }
    }
}
