/*
 * Serves as the entry screen. It holds the system splash screen, waits half a second, then routes
 * to onboarding or straight to CameraActivity and finishes itself either way. A disclaimer that
 * needs re-acceptance has its acceptance reset before routing.
 */
package com.valsaren.android.calverel.activities;

import common.AppStrings;
import common.DeviceCompat;
import app.resources2.DisclaimerPrefs;
import app.settings.AppPreferences;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

public class LaunchActivity extends AppCompatActivity
{
    private boolean shouldShowOnboarding()
    {
        // Any one of these sends the user to onboarding: the onboarding preference, an unaccepted
        // or outdated disclaimer, or an incompatible device.
        return AppPreferences.getInstance().isShowOnboarding()
            || !DisclaimerPrefs.isAccepted(this)
            || DisclaimerPrefs.needsReacceptance(this)
            || !DeviceCompat.isCompatible(this);
    }

    private void navigateToNextScreen()
    {
        if (shouldShowOnboarding())
        {
            Intent intent = OnboardingActivity.createIntent(this);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
        }
        // Finishing on both paths keeps back from the next screen from returning here.
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // The splash screen must be installed before super.onCreate.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        if (DisclaimerPrefs.needsReacceptance(this))
            DisclaimerPrefs.resetAcceptance(this);
        // Keep the splash screen visible until this activity is left
        splashScreen.setKeepOnScreenCondition(() -> true);
        Handler handler = new Handler();
        // The delay is 500 ms. The splash stays up until this activity finishes.
        handler.postDelayed(this::navigateToNextScreen, 500);
        AppStrings.setup(this, true);
    }
}
