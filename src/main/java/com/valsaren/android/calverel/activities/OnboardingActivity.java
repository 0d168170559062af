/*
 * Runs onboarding in a single OnboardingFragment. Each onNext steps it forward; reaching the last
 * step unlocks sensor-driven rotation, and a landscape configuration ends onboarding at once.
 * Ending clears the show-onboarding preference, opens CameraActivity and finishes this screen.
 * Lifecycle points are logged through EventLogger.
 */
package com.valsaren.android.calverel.activities;

import common.AppStrings;
import onboarding.DialogHost;
import onboarding.OnboardingFragment;
import app.resources2.DisclaimerPrefs;
import app.settings.AppPreferences;

import log.EventLogger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class OnboardingActivity extends AppCompatActivity
    implements OnboardingFragment.NextListener, DialogHost.DismissListener
{
    public static Intent createIntent(final Context context)
    {
        return new Intent(context, OnboardingActivity.class);
    }

    @Override
    public void onNext()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        OnboardingFragment fragment = (OnboardingFragment) fragmentManager.findFragmentById(android.R.id.content);
        // Returns quietly when no fragment is in the content container yet.
        if (fragment == null)
            return;
        // On the last step, a next press ends onboarding. Otherwise the fragment advances, and if
        // that step is now the last, rotation follows the sensor.
        if (fragment.isLastStep())
            finishOnboarding();
        else
        {
            fragment.advance();
            if (fragment.isLastStep())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Any configuration change that arrives in landscape ends onboarding, whatever step is
        // showing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            finishOnboarding();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppPreferences appPreferences = AppPreferences.getInstance();
        // The onboarding preference is passed as the first and third arguments. The second is true
        // while the disclaimer is unaccepted.
        OnboardingFragment fragment = OnboardingFragment.newInstance(
            appPreferences.isShowOnboarding(),
            !DisclaimerPrefs.isAccepted(this),
            appPreferences.isShowOnboarding());
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
            .beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit();
        AppStrings.setup(this, true);
        EventLogger.log("started");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        EventLogger.log("activity_onStart");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EventLogger.log("activity_onStop");
    }

    private void finishOnboarding()
    {
        EventLogger.log("finished");
        // With the preference cleared, LaunchActivity routes here again only when the disclaimer
        // or device checks fail.
        AppPreferences.getInstance().setShowOnboarding(false);
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
        finish();
    }
}
