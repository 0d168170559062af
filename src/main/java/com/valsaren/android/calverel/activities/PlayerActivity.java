/*
 * Lists recorded library items and opens the chosen one in a fragment stacked over the screen.
 * onCreate puts a VideoListFragment into IdRes.content_view and gives it the disk manager from
 * CaptureService when one exists. PlayerStateListener is registered with the recorder between
 * onStart and onStop, and gives it the disk manager again once the service reports ready. A
 * selected item goes through PlaybackSelectionListener to a playback or snapshot fragment. Each of
 * these is added on the back stack, so back or a playback error pops it. Back and the toolbar home
 * button are offered to the list fragment first.
 */
package com.valsaren.android.calverel.activities;

import app.calverel.ui.SnapshotFragment;
import app.calverel.ui.VideoListFragment;
import app.calverel.ui.VideoPlaybackFragment;

import state.ServiceInfo;

import library.ItemBuilder;
import library.ItemBuilderFactory;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import library.ItemVisitor;
import library.LibraryApi;
import library.LibraryItem;

import log.AppLog;
import common.AppStrings;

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

import androidx.documentfile.provider.DocumentFile;
import files.FileUtils;

public class PlayerActivity extends AppCompatActivity implements VideoListFragment.VideoListListener, VideoPlaybackFragment.PlaybackErrorListener {

	private final ServiceConnector.ServiceListener stateListener = new PlayerStateListener();

	/**
	 * Visitor passed to LibraryItem.accept: video items open a VideoPlaybackFragment through
	 * showDetailFragment, and image items open a SnapshotFragment through showVideoFragment.
	 */
	private class PlaybackSelectionListener implements ItemVisitor {

		@Override
		public void visitVideo(ItemBuilder item) {
			// Items whose URI does not resolve to a file are ignored.
			DocumentFile mediaFile = FileUtils.fromUri(getApplicationContext(), item.getUri());
			if (mediaFile != null) {
				showDetailFragment(mediaFile);
			}
		}

		@Override
		public void visitImage(ItemBuilderFactory card) {
			DocumentFile mediaFile = FileUtils.fromUri(getApplicationContext(), card.getUri());
			if (mediaFile != null) {
				showVideoFragment(mediaFile);
			}
		}
	}

	/**
	 * Covers the case where the disk manager was still null in onCreate: once the service reports
	 * ready, the list fragment gets its source.
	 */
	private class PlayerStateListener extends ServiceConnector.ServiceListener {

		@Override
		public void onServiceInfoChanged(ServiceInfo serviceInfo) {
			super.onServiceInfoChanged(serviceInfo);

			if (serviceInfo.isReady()) {
				VideoListFragment listFragment = (VideoListFragment) getFragmentManager().findFragmentById(IdRes.content_view);
				if (listFragment != null) {
					listFragment.setSource(CaptureService.getDiskManager());
				}
			}
		}
	}

	private void showVideoFragment(DocumentFile mediaFile) {
		SnapshotFragment fragment = SnapshotFragment.newInstance(mediaFile);
		// Added over android.R.id.content rather than replacing the list, and pushed on the back
		// stack so a single pop returns to the list.
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
	}

	private void showDetailFragment(DocumentFile mediaFile) {
		VideoPlaybackFragment fragment = VideoPlaybackFragment.newInstance(mediaFile);
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * Relies on the list fragment that onCreate placed in content_view and returns what its
	 * handleBackPressed reports, so false lets the caller fall back to default handling.
	 */
	private boolean isFragmentBackHandled() {
		VideoListFragment fragment = (VideoListFragment) getFragmentManager().findFragmentById(IdRes.content_view);
		return fragment.handleBackPressed();
	}

	@Override
	public void onStartNewTrip() {
		finish();
	}

	@Override
	public void onVideoOpened(LibraryItem item) {
		AppLog.info("PlayerActivity", "onLibraryItemSelected");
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
		// The same instance is handed the source below; if the disk manager is null here,
		// PlayerStateListener supplies it later.
		getFragmentManager().beginTransaction().replace(IdRes.content_view, listFragment).commit();

		LibraryApi diskManager = CaptureService.getDiskManager();
		if (diskManager != null) {
			listFragment.setSource(diskManager);
		}

		AppStrings.setup(this, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean isHandled = false;
		int itemId = menuItem.getItemId();

		if (itemId == android.R.id.home) {
			isHandled = isFragmentBackHandled();
		}

		// Same as isHandled || super: the home button reaches the default handling only when the
		// list fragment did not consume it.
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
		// Pops the top back-stack entry, which is the fragment added by the last selection.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onVideoLongClicked(LibraryItem item) {
		AppLog.info("PlayerActivity", "onToggleLock");
		LibraryApi diskManager = CaptureService.getDiskManager();
		if (diskManager != null) {
			// Toggles the lock: a locked item becomes UNLOCKED and any other becomes
			// LOCKED_MANUAL. With no disk manager the long click does nothing, and the outcome is
			// only logged.
			LibraryItemLockState state = item.getLockState().isLocked() ? LibraryItemLockState.UNLOCKED : LibraryItemLockState.LOCKED_MANUAL;
			diskManager.setItemLockState(item, state, (success) -> AppLog.info("PlayerActivity", "onToggleLock success " + success));
		}
	}
}
