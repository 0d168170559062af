/*
 * Moves videos from one storage location to another behind a progress dialog and reports the
 * outcome to the target fragment, which must implement MoveVideosCallback. The work is a chain of
 * tasks: GetFileInfoTask measures the source, CopyFilesTask copies it when the destination has
 * room, and DeleteFilesTask then removes the source. A failed copy instead deletes whatever it
 * created and reports failure. The fragment is retained so the running tasks outlive configuration
 * changes. onStart starts the chain only once and on later starts just rewires the Cancel button
 * of the recreated dialog.
 */
package com.valsaren.android.calverel.preferences;

import files.FileUtils;
import media.MediaFiles;

import androidx.documentfile.provider.DocumentFile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valsaren.components.tasks.CopyFilesTask;
import com.valsaren.components.tasks.DeleteFilesTask;
import com.valsaren.components.tasks.GetFileInfoTask;

import java.io.IOException;
import java.util.List;

import app.resources2.StringResources;

public class MoveVideosDialogFragment extends DialogFragment {

	public interface MoveVideosCallback {
		void onMoveFinished(DocumentFile oldLocation, boolean hasCancelled, int errorMessage);
		void onSourceDeleted(DocumentFile oldLocation, DocumentFile newLocation);
	}

	/**
	 * All four are created together in startMove; a non-null fileInfoTask marks that the move has
	 * already started.
	 */
	private DeleteFilesTask deleteCreatedTask;
	private DeleteFilesTask deleteSourceTask;
	private GetFileInfoTask fileInfoTask;
	private CopyFilesTask copyTask;

	/**
	 * Returns null when the argument is missing, is not a Uri, or cannot be resolved.
	 */
	private DocumentFile getUriArgument(String key) {
		Parcelable parcelable = getArguments().getParcelable(key);
		if (!(parcelable instanceof Uri)) {
			return null;
		}

		try {
			return FileUtils.resolveFile(getActivity(), (Uri) parcelable);
		} catch (IOException ignored) {
			return null;
		}
	}

	private MoveVideosCallback getCallback() {
		return (MoveVideosCallback) getTargetFragment();
	}

	private DocumentFile getNewLocation() {
		return getUriArgument("new_location");
	}

	private DocumentFile getOldLocation() {
		return getUriArgument("old_location");
	}

	private ProgressDialog getProgressDialog() {
		return (ProgressDialog) getDialog();
	}

	private void startMove(final DocumentFile source, final DocumentFile destination) {
		final Context activity = getActivity();
		// Fails before any task exists, so dismissAndNotify reports the failure as not cancelled.
		if (activity == null || !destination.canWrite()) {
			onMoveFailed(source);
			return;
		}

		// Every task is built before the first one runs, because each listener starts the next
		// step through these fields.
		deleteCreatedTask = new DeleteFilesTask(new DeleteFilesTask.DeleteFilesListener() {

			@Override
			public void onDeleteFinished(boolean cancelled) {
				// Once the created files are removed the move counts as failed, whether or not the
				// delete was cancelled.
				onMoveFailed(source);
			}

			@Override
			public void onDeleteProgress(float progress) {}
		});

		deleteSourceTask = new DeleteFilesTask(new DeleteFilesTask.DeleteFilesListener() {

			@Override
			public void onDeleteFinished(boolean cancelled) {
				onSourceDeleted(source, destination);
			}

			@Override
			public void onDeleteProgress(float progress) {}
		});

		copyTask = new CopyFilesTask(activity, new CopyFilesTask.CopyFilesListener() {

			@Override
			public void onCopyFinished(CopyFilesTask.CopyResult result) {
				// When copying ends, Cancel is hidden and the bar goes indeterminate, because the
				// delete that follows reports no progress here.
				ProgressDialog progressDialog = getProgressDialog();
				if (progressDialog != null) {
					progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
					progressDialog.setProgress(100);
					progressDialog.setIndeterminate(true);
				}

				if (result != null) {
					if (result.isSuccess()) {
						deleteSourceTask.execute(source);
					} else {
						deleteCreatedFiles(result);
					}
				}
			}

			@Override
			public void onCopyProgress(float progress) {
				ProgressDialog progressDialog = getProgressDialog();
				if (progressDialog != null) {
					// Progress arrives as a fraction; e.g. 0.374 becomes 37 on the 0 to 100 bar.
					progressDialog.setProgress(Math.round(progress * 100));
				}
			}
		}, destination);

		fileInfoTask = new GetFileInfoTask(new GetFileInfoTask.GetFileInfoListener() {

			@Override
			public void onFileInfoReceived(GetFileInfoTask.FileInfo fileInfo) {
				if (fileInfo.getFile() != null) {
					// Strictly less: a source whose size equals the available space is refused as
					// not enough space.
					if (fileInfo.getSize() < MediaFiles.getAvailableSpace(activity, destination)) {
						copyTask.execute(fileInfo);
					} else {
						dismissAndNotify(source, StringResources.not_enough_space_to_move_videos);
					}
				} else {
					onMoveFailed(source);
				}
			}

			@Override
			public void onCancelled() {
				onMoveFailed(source);
			}
		});
		fileInfoTask.execute(source);

		final MoveVideosDialogFragment fragment = this;
		// Setting the button's own click listener replaces the dialog's default handling. Pressing
		// Cancel therefore only cancels the tasks, and the dialog stays open until a task callback
		// dismisses it.
		getProgressDialog().getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
			fragment.fileInfoTask.cancel(true);
			fragment.copyTask.cancel(true);
		});
	}

	public static MoveVideosDialogFragment newInstance(Fragment target, DocumentFile oldLocation, DocumentFile newLocation) {
		MoveVideosDialogFragment fragment = new MoveVideosDialogFragment();
		fragment.setTargetFragment(target, -1);

		Bundle args = new Bundle();
		// Only the Uris are stored, so the arguments survive recreation; onStart resolves them
		// back to files.
		args.putParcelable("old_location", oldLocation.getUri());
		args.putParcelable("new_location", newLocation.getUri());
		fragment.setArguments(args);

		return fragment;
	}

	private void onMoveFailed(DocumentFile oldLocation) {
		dismissAndNotify(oldLocation, StringResources.move_videos_failed);
	}

	private void dismissAndNotify(DocumentFile source, int errorMessage) {
		// Allows state loss because it runs from task callbacks that may arrive after the activity
		// has saved its state.
		dismissAllowingStateLoss();

		boolean cancelled = (fileInfoTask != null && fileInfoTask.isCancelled()) || (copyTask != null && copyTask.isCancelled());
		getCallback().onMoveFinished(source, cancelled, errorMessage);
	}

	private void deleteCreatedFiles(CopyFilesTask.CopyResult result) {
		List<DocumentFile> createdFiles = result.getCreatedFiles();
		List<DocumentFile> createdDirectories = result.getCreatedDirectories();
		// E.g. 3 created files and 1 directory give an array of 4, with the files at 0 to 2 and
		// the directory at 3.
		DocumentFile[] filesToDelete = new DocumentFile[createdFiles.size() + createdDirectories.size()];

		int i = 0;
		for (DocumentFile f : createdFiles) {
			filesToDelete[i++] = f;
		}

		for (DocumentFile d : createdDirectories) {
			filesToDelete[i++] = d;
		}

		deleteCreatedTask.execute(filesToDelete);
	}

	private void onSourceDeleted(DocumentFile oldLocation, DocumentFile newLocation) {
		dismissAllowingStateLoss();
		getCallback().onSourceDeleted(oldLocation, newLocation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(StringResources.moving_videos));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		// Neither back nor an outside touch closes the dialog. The Cancel button gets its working
		// listener in startMove or onStart, after the dialog is shown.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringResources.cancel), (DialogInterface.OnClickListener) null);
		return progressDialog;
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// For a retained fragment, clearing the dismiss message stops the view teardown on a
		// configuration change from dismissing this fragment.
		if (dialog != null && getRetainInstance()) {
			dialog.setDismissMessage(null);
		}

		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (fileInfoTask == null) {
			DocumentFile oldLocation = getOldLocation();
			DocumentFile newLocation = getNewLocation();
			if (oldLocation != null && newLocation != null) {
				startMove(getOldLocation(), getNewLocation());
			} else {
				// oldLocation may itself be null here and is passed to the callback as it is.
				onMoveFailed(oldLocation);
			}
		} else {
			// On later starts, e.g. after rotation, the running tasks are attached to the new
			// dialog's Cancel button; copyTask is checked for null before it is cancelled.
			getProgressDialog().getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
				fileInfoTask.cancel(true);
				if (copyTask != null) {
					copyTask.cancel(true);
				}
			});
		}
	}
}
