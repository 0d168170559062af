/*
 * Hosts one settings screen chosen by a string extra set through createIntent, with a matching
 * toolbar title, and can overlay the background recording permissions screen. A missing or empty
 * extra selects the default screen. Any unrecognized value falls back to SettingsFragment and the
 * system settings title. The screen fragment is tagged with the screen string, so a recreated
 * activity keeps the fragment the fragment manager restored instead of building another.
 */
package com.valsaren.android.calverel.preferences;

import app.settings.AboutFragment;
import app.settings.SafetyCamerasFragment;
import app.settings.SoundsFragment;

import app.calverel.ui.BackgroundRecordingPermissionsFragment;

import app.resources2.IdRes;
import app.resources2.LayoutRes;
import app.resources2.StringResources;
import app.resources2.RecordingMode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.valsaren.android.calverel.CalverelApplication;

import common.AppStrings;

public class SettingsActivity extends AppCompatActivity implements SettingsFragment.OnFragmentInteractionListener {

	private static final String EXTRA_SETTINGS_SCREEN = "EXTRA_SETTINGS_SCREEN";
	private static final String SCREEN_DEFAULT = "SCREEN_DEFAULT ";
	private static final String SCREEN_SOUND_SETTINGS = "SCREEN_SOUND_SETTINGS";
	private static final String SCREEN_SAFETY_CAMERA_SETTINGS = "SCREEN_SAFETY_CAMERA_SETTINGS";
	private static final String SCREEN_ABOUT = "SCREEN_ABOUT";
	private static final String TAG_BACKGROUND_RECORDING = "tag_background_recording";

	/**
	 * The About screen gets the recorder's tracker uid from here.
	 */
	private String getSettings() {
		return ((CalverelApplication) getApplication()).getRecorder().getTrackerUid();
	}

	public static Intent createIntent(Context context, String settingsScreen) {
		return new Intent(context, SettingsActivity.class).putExtra(EXTRA_SETTINGS_SCREEN, settingsScreen);
	}

	/**
	 * SCREEN_DEFAULT and any unknown string give SettingsFragment; only the About screen takes an
	 * argument.
	 */
	private Fragment createScreenFragment(String settingsScreen) {
		switch (settingsScreen) {
			case SCREEN_SOUND_SETTINGS:
				return new SoundsFragment();
			case SCREEN_SAFETY_CAMERA_SETTINGS:
				return new SafetyCamerasFragment();
			case SCREEN_ABOUT:
				return AboutFragment.newInstance(getSettings());
			case SCREEN_DEFAULT:
			default:
				return new SettingsFragment();
		}
	}

	/**
	 * Mirrors createScreenFragment: unknown or default screens get the system settings title.
	 */
	private static int getScreenTitleRes(String settingsScreen) {
		switch (settingsScreen) {
			case SCREEN_SOUND_SETTINGS:
				return StringResources.pref_sounds;
			case SCREEN_SAFETY_CAMERA_SETTINGS:
				return StringResources.pref_safety_cameras_settings;
			case SCREEN_ABOUT:
				return StringResources.pref_about;
		}
		return StringResources.system_settings;
	}

	private void setupToolbar(String settingsScreen) {
		Toolbar toolbar = findViewById(IdRes.toolbar_actionbar);
		toolbar.setTitle(getScreenTitleRes(settingsScreen));
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	/**
	 * Removes the overlay added by onRecordingModeSelected, found by its tag, and does nothing if
	 * it is absent.
	 */
	public void onBackgroundRecordingClosed() {
		Fragment recordingFragment = getSupportFragmentManager().findFragmentByTag(TAG_BACKGROUND_RECORDING);
		if (recordingFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(recordingFragment).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_settings);

		String settingsScreen = getIntent().getStringExtra(EXTRA_SETTINGS_SCREEN);
		if (TextUtils.isEmpty(settingsScreen)) {
			settingsScreen = SCREEN_DEFAULT;
		}
		setupToolbar(settingsScreen);

		Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes.content);
		// Replaces the fragment only when none is present or its tag names another screen; a
		// restored fragment with a null tag or the same tag is kept.
		if (fragment == null || (fragment.getTag() != null && !fragment.getTag().equals(settingsScreen))) {
			// 4097 is the fragment "open" transition
			getSupportFragmentManager().beginTransaction()
					.replace(IdRes.content, createScreenFragment(settingsScreen), settingsScreen)
					.setTransition(4097)
					.commit();
		}

		AppStrings.setup(this, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity, but the return value still comes from the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRecordingModeSelected(RecordingMode r) {
		BackgroundRecordingPermissionsFragment permissionsFragment = BackgroundRecordingPermissionsFragment.newInstance(r);
		// Added over the whole content with a tag so onBackgroundRecordingClosed can find it, and
		// on the back stack so back removes it as well.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, permissionsFragment, TAG_BACKGROUND_RECORDING).addToBackStack(null).commit();
	}
}
