/*
 * Hosts the camera screen. It puts a CameraFragment in the content view and fulfils the fragment
 * host interfaces by delegating tracker and recognition settings to the application's
 * ServiceConnector. Registered BackPressHandler objects receive activity results, back presses and
 * key events, and an event counts as handled when any of them returns true. Blocking error dialogs
 * use finishOnDismiss to stop exit from closing the screen while a finishing dialog is pending,
 * and incompatible devices are sent to onboarding.
 */
package com.valsaren.android.calverel.activities;

import common.AppStrings;
import common.DeviceCompat;
import app.calverel.ui.CameraFragment;
import app.calverel.ui.DebugInfoFragment;
import onboarding.DialogHost;
import app.resources2.StringResources;
import navigation.BackPressHandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valsaren.android.calverel.CalverelApplication;
import com.valsaren.android.calverel.ServiceConnector;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CameraActivity extends AppCompatActivity implements CameraFragment.HostCallbacks, DebugInfoFragment.DebugHost, DialogHost.DismissListener
{
    /**
     * Raw set of BackPressHandler objects, cast back on each iteration. A handler registered twice
     * is stored once.
     */
    private Set listeners;
    private boolean finishOnDismiss;

    public CameraActivity()
    {
        listeners = new HashSet();
    }

    /**
     * Cancelling the dialog and pressing OK both finish the activity.
     */
    private void showIncompatibleDeviceDialog()
    {
        new AlertDialog.Builder(this)
            .setTitle(StringResources.error)
            .setMessage(StringResources.incompatible_device)
            .setOnCancelListener(dialog -> CameraActivity.this.finish())
            .setPositiveButton(StringResources.ok, (dialog, which) -> CameraActivity.this.finish())
            .show();
    }

    @Override
    public void exit()
    {
        // While a dialog that will finish the activity is pending, exit leaves the closing to that
        // dialog's button.
        if (!finishOnDismiss)
            finish();
    }

    @Override
    public void unregisterCallbacks(final BackPressHandler callbacks)
    {
        listeners.remove(callbacks);
    }

    @Override
    public void setFullscreen(final boolean fullscreen)
    {
        // With FULLSCREEN as the mask, the flag is set when fullscreen is true and cleared
        // otherwise; other window flags are left alone.
        getWindow().setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void registerCallbacks(final BackPressHandler callbacks)
    {
        listeners.add(callbacks);
    }

    @Override
    public void onNext()
    {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // An exception during touch dispatch is reported, and the touch is treated as unhandled
        // instead of crashing the activity.
        try
        {
            return super.dispatchTouchEvent(ev);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    @Override
    public void showFatalError(final String msg, final boolean finish, final Runnable onDismiss)
    {
        // The flag is only ever set, never cleared, so after one finishing dialog exit stays
        // disabled for this activity's lifetime.
        if (finish)
            finishOnDismiss = true;
        DialogInterface.OnClickListener onClickListener = null;
        // With neither finish nor onDismiss, the button gets a null listener and just closes the
        // dialog.
        if (finish || onDismiss != null)
            onClickListener = (dialog, which) ->
            {
                // onDismiss runs before the activity finishes.
                if (onDismiss != null)
                    onDismiss.run();
                if (finish)
                    CameraActivity.this.finish();
            };
        // The dialog is not cancellable and ignores outside touches, so OK is the only way out.
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(StringResources.error)
            .setMessage(msg)
            .setPositiveButton(StringResources.ok, onClickListener)
            .setCancelable(false)
            .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public ServiceConnector getCaptureService()
    {
        // The connector is looked up from the application on every call, not cached in this
        // activity.
        CalverelApplication application = (CalverelApplication) getApplication();
        return application.getRecorder();
    }

    @Override
    public String getUploadUrl()
    {
        return getCaptureService().getRecognitionResultsUploadUrl();
    }

    @Override
    public int getBatchSize()
    {
        return getCaptureService().getRecognitionBatchSize();
    }

    @Override
    public void setBatchSize(final int batchSize)
    {
        getCaptureService().setRecognitionBatchSize(batchSize);
    }

    @Override
    public String getTrackerInitializationUrl()
    {
        return getCaptureService().getTrackerInitializationUrl();
    }

    @Override
    public boolean isPublishingGpsPositions()
    {
        return getCaptureService().isPublishingGpsPositions();
    }

    @Override
    public String getTrackerId()
    {
        return getCaptureService().getTrackerUid();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every registered handler receives the result.
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            BackPressHandler callbacks = (BackPressHandler) iterator.next();
            callbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Every handler is asked, even after one returns true. The default back action runs only
        // when none handled it.
        boolean handled = false;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            BackPressHandler callbacks = (BackPressHandler) iterator.next();
            if (callbacks.onBackPressed())
                handled = true;
        }
        if (!handled)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // finish does not end onCreate, so the window flags and fragment transaction below still
        // run before the activity closes.
        if (!DeviceCompat.isCompatible(this))
        {
            startActivity(OnboardingActivity.createIntent(this));
            finish();
        }
        // Lets content draw behind the status bar while keeping the layout stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, CameraFragment.newInstance())
            .commit();
        AppStrings.setup(this, true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // As with back presses, all handlers see the key, and the default handling runs only if
        // none claimed it; onKeyUp follows the same rule.
        boolean handled = false;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            BackPressHandler callbacks = (BackPressHandler) iterator.next();
            if (callbacks.onKeyDown(keyCode, event))
                handled = true;
        }
        if (handled)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            BackPressHandler callbacks = (BackPressHandler) iterator.next();
            if (callbacks.onKeyUp(keyCode, event))
                handled = true;
        }
        if (handled)
            return true;
        else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Checked on every start, so while the SDK is unsupported the dialog reappears each time
        // the activity comes to the foreground.
        if (!AppStrings.isSdkSupported())
            showIncompatibleDeviceDialog();
    }

    @Override
    public void publishGpsPositions()
    {
        getCaptureService().publishGpsPositions();
    }

    @Override
    public void setTrackerInitializationUrl(final String url)
    {
        getCaptureService().setTrackerInitializationUrl(url);
    }
}
