package com.valsaren.android.calverel.activities;

import app.calverel.ui.SnapshotFragment;
import app.calverel.ui.VideoListFragment;
import app.calverel.ui.VideoPlaybackFragment;

import service.ServiceInfo;

import library.ItemBuilder;
import library.ItemBuilderFactory;
import library.ItemLockState;
import library.ItemSelectionListener;
import library.LibraryApi;
import library.LibraryItem;

import log.AppLog;
import util.AppStrings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valsaren.android.calverel.CaptureService;
import com.valsaren.android.calverel.CalverelApplication;
import com.valsaren.android.calverel.ServiceConnector;

import app.resources2.IdRes;
import app.resources2.LayoutRes;

import files.MediaFile;

/**
 * Hosts the video list and opens playback or snapshot screens over it. It also toggles item locks
 * through the capture service's disk manager.
 */
public class PlayerActivity extends AppCompatActivity implements VideoListFragment.VideoListListener, VideoPlaybackFragment.PlaybackErrorListener {

	/**
	 * Kept in a field so that onStop removes the same instance that onStart added.
	 */
	private final ServiceConnector.ServiceListener stateListener = new PlayerStateListener();

	private class PlaybackSelectionListener implements ItemSelectionListener {

		@Override
		public void visitVideo(ItemBuilder item) {
			// Items whose URI does not resolve to a MediaFile are ignored.
			MediaFile mediaFile = MediaFile.fromUri(getApplicationContext(), item.getUri());
			if (mediaFile != null) {
				showDetailFragment(mediaFile);
			}
		}

		@Override
		public void visitSnapshot(ItemBuilderFactory card) {
			MediaFile mediaFile = MediaFile.fromUri(getApplicationContext(), card.getUri());
			if (mediaFile != null) {
				showVideoFragment(mediaFile);
			}
		}
	}

	private class PlayerStateListener extends ServiceConnector.ServiceListener {

		@Override
		public void onServiceInfoChanged(ServiceInfo serviceInfo) {
			super.onServiceInfoChanged(serviceInfo);

			// The disk manager may not exist yet when onCreate runs, so once the service connects
			// the list fragment gets it as its source.
			if (serviceInfo.isConnected()) {
				VideoListFragment listFragment = (VideoListFragment) getFragmentManager().findFragmentById(IdRes.content_view);
				if (listFragment != null) {
					listFragment.setSource(CaptureService.getDiskManager());
				}
			}
		}
	}

	private void showVideoFragment(MediaFile mediaFile) {
		SnapshotFragment fragment = SnapshotFragment.newInstance(mediaFile);
		// Added over the list instead of replacing it, with a back-stack entry, so Back or
		// onPlaybackError pops it and returns to the list.
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
	}

	private void showDetailFragment(MediaFile mediaFile) {
		VideoPlaybackFragment fragment = VideoPlaybackFragment.newInstance(mediaFile);
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.s(true);
			actionBar.v(true);
		}
	}

	private boolean isFragmentBackHandled() {
		VideoListFragment fragment = (VideoListFragment) getFragmentManager().findFragmentById(IdRes.content_view);
		// Back and the toolbar home button both ask the list fragment first. The activity acts
		// only if the fragment declines.
		return fragment.handleBackPressed();
	}

	@Override
	public void onStartNewTrip() {
		finish();
	}

	@Override
	public void onVideoOpened(LibraryItem item) {
		AppLog.log("PlayerActivity", "onLibraryItemSelected");
		item.accept(new PlaybackSelectionListener());
	}

	@Override
	public void onBackPressed() {
		if (!isFragmentBackHandled()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_player);
		setupToolbar();

		VideoListFragment listFragment = VideoListFragment.newInstance();
		getFragmentManager().beginTransaction().replace(IdRes.content_view, listFragment).commit();

		// Null until the service is connected; the state listener supplies the source later in
		// that case.
		LibraryApi diskManager = CaptureService.getDiskManager();
		if (diskManager != null) {
			listFragment.setSource(diskManager);
		}

		AppStrings.apply(this, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean isHandled = false;
		int itemId = menuItem.getItemId();

		if (itemId == android.R.id.home) {
			isHandled = isFragmentBackHandled();
		}

		return isHandled ? isHandled : super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onStart() {
		super.onStart();
		((CalverelApplication) getApplication()).getRecorder().addStateListener(stateListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		((CalverelApplication) getApplication()).getRecorder().removeStateListener(stateListener);
	}

	@Override
	public void onPlaybackError() {
		// Pops the screen most recently opened over the list.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onVideoLongClicked(LibraryItem item) {
		AppLog.log("PlayerActivity", "onToggleLock");
		LibraryApi diskManager = CaptureService.getDiskManager();
		if (diskManager != null) {
			// Any locked state becomes UNLOCKED, and an unlocked item becomes LOCKED_MANUAL. The
			// outcome is only logged.
			ItemLockState state = item.getLockState().isLocked() ? ItemLockState.UNLOCKED : ItemLockState.LOCKED_MANUAL;
			diskManager.setLockState(item, state, (success) -> AppLog.log("PlayerActivity", "onToggleLock success " + success));
		}
	}
}
