/*
 * Debug screen that shows SDK and tracking settings. It lets the user edit the upload batch size
 * and tracker URL, start a sync, toggle developer settings and file logging, and email zipped log
 * files. The host activity must implement DebugHost; onAttach takes it and registers an
 * upload-state listener, and onDetach removes that listener. Sync status flows from the capture
 * service's CameraState into updateStatus, which drives the progress bar, the spinner and whether
 * the sync button is enabled. View fields are null until onCreateView runs, so every view update
 * checks them first.
 */
package app.calverel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.files.ZipUtils;
import logging.Logger;
import media.MediaFiles;
import model.CameraState;
import app.resources2.IdRes;
import app.resources2.StringResources;
import app.settings.AppPreferences;

import com.valsaren.android.calverel.CalverelApplication;
import com.valsaren.android.calverel.ServiceConnector;

import calverel.core.CalverelSdk;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugInfoFragment extends Fragment {
    /**
     * Receives camera state changes from the capture service between onAttach and onDetach.
     */
    private UploadListener sdkListener = new UploadListener();

    private Button synchronizeButton;
    private View spinnerView;
    private ProgressBar progressBar;
    /**
     * Host activity, set in onAttach and cleared in onDetach. It is null outside that window, so
     * every use checks it.
     */
    private DebugHost listener;
    private TextView signSetView;
    private TextView uploadUrlView;
    private EditText batchSizeView;
    private TextView trackerUrlView;
    private TextView trackerIdView;

    /**
     * Body text of the log email, pairing a fixed app version string with the SDK version reported
     * at runtime.
     */
    private String buildVersionInfo() {
        return String.format(Locale.US, "App version: %s\nSDK version: %s",
                "3.3.0.1135-35dc7a28", CalverelSdk.getSdkVersion());
    }

    public static DebugInfoFragment newInstance() {
        return new DebugInfoFragment();
    }

    private void sendLogs() {
        final Activity context = getActivity();
        if (context == null) {
            return;
        }
        // Logs live in the application's log directory, and the zip is written into that same
        // directory with a name built from the current time.
        File logDir = ((CalverelApplication) context.getApplication()).getLogDir();
        final String zipFileName = "logs_" + MediaFiles.formatFileName(new Date()) + ".zip";

        File zipFile = new File(logDir, zipFileName);
        // Deletes any earlier archive with this name before writing a new one. The result of the
        // delete is not checked.
        if (zipFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            zipFile.delete();
        }
        try {
            // Only files ending in .log go into the archive, so earlier .zip files in the same
            // folder are left out.
            ZipUtils.zipDirectory(logDir, zipFile, file -> file.getName().endsWith(".log"), false);
        } catch (IOException e) {
            showToast(app.resources2.StringResources.failed_to_compress_log_file);
            Logger.error(e, "Failed to compress log file");
            return;
        }

        Logger.info("Sending logs");

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The zip is handed to the mail app as a content URI from the app's FileProvider rather
        // than as a file path.
        final Uri contentUri = FileProvider.getUriForFile(context, "com.valsaren.android.calverel.CalverelFileProvider", zipFile);

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"devteam@company.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, buildEmailSubject());
        intent.putExtra(Intent.EXTRA_TEXT, buildVersionInfo());
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setType("text/plain");

        // A chooser with no title lets the user pick which app sends the message.
        startActivity(Intent.createChooser(intent, null));
    }

    private void applyBatchSize(int i) {
        // Zero and negative values are ignored without any message. A valid size is saved to
        // preferences first, then passed to the host if one is attached.
        if (i > 0) {
            AppPreferences.getInstance().setRecognitionResultsUploadBatchSize(i);
            if (listener != null) {
                listener.setBatchSize(i);
            }
        }
    }

    private void setSyncing(boolean syncing) {
        if (synchronizeButton != null) {
            // While syncing, the button is dimmed to half opacity and disabled so a second sync
            // can't start, and the spinner is shown in its place.
            synchronizeButton.setAlpha(syncing ? 0.5f : 1.0f);
            synchronizeButton.setEnabled(!syncing);
        }
        if (spinnerView != null) {
            spinnerView.setVisibility(syncing ? View.VISIBLE : View.GONE);
        }
    }

    private void applyTrackerUrl(String url) {
        // Empty or null text is ignored. A non-empty URL goes only to the host and is not stored
        // here.
        if (!TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.setTrackerInitializationUrl(url);
            }
        }
    }

    private void showToast(int messageId, Object... args) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, getString(messageId, args), Toast.LENGTH_LONG).show();
        }
    }

    private void synchronize() {
        if (listener == null) {
            return;
        }
        // Resets the bar, restarts the tracker session and starts publishing GPS positions, then
        // refreshes the status from the current camera state.
        progressBar.setProgress(0);
        listener.getCaptureService().resetTrackerSession();
        listener.publishGpsPositions();
        updateStatus(listener.getCaptureService().getCameraState());
    }

    private void updateProgress(CameraState state) {
        if (progressBar != null && state != null) {
            int total = state.getTotalCount();
            int progress = 0;
            // Failed uploads count as done, and the percentage is rounded down. For example, 3
            // uploaded plus 1 failed out of 8 total gives 4 / 8 * 100 = 50. A zero total leaves
            // progress at 0.
            if (total != 0) {
                double done = state.getUploadedCount() + state.getFailedCount();
                progress = (int) (done / (double) total * 100d);
            }
            progressBar.setProgress(progress);
        }
    }

    private void updateStatus(CameraState state) {
        updateProgress(state);
        // Syncing means uploads are running or the host is still publishing GPS positions. A null
        // state counts as not uploading.
        boolean uploadProgress = state != null && state.isUploading();
        boolean publishProgress = listener != null && listener.isPublishingGpsPositions();
        boolean isSyncing = uploadProgress || publishProgress;
        setSyncing(isSyncing);
    }

    private void updateViews() {
        if (signSetView != null) {
            // Sign sets come from preferences and every other field comes from the host, so
            // without a host only this field is filled.
            signSetView.setText(TextUtils.join(", ", AppPreferences.getInstance().getSignSets()));
        }

        if (listener != null) {
            if (trackerUrlView != null) {
                trackerUrlView.setText(listener.getTrackerInitializationUrl());
            }
            if (uploadUrlView != null) {
                uploadUrlView.setText(listener.getUploadUrl());
            }
            if (batchSizeView != null) {
                batchSizeView.setText(String.valueOf(listener.getBatchSize()));
            }
            if (trackerIdView != null) {
                trackerIdView.setText(listener.getTrackerId());
            }

            updateStatus(listener.getCaptureService().getCameraState());
        }
    }

    private String buildEmailSubject() {
        // The subject is the app name followed by the current date and time in the device's
        // default format.
        return String.format(Locale.US, "%s logs %s",
                getString(app.resources2.StringResources.app_name),
                DateFormat.getDateTimeInstance().format(new Date()));
    }

    /**
     * Called with the outcome of a GPS publish. It refreshes the sync state and shows a success or
     * failure toast.
     */
    public void onPublishResult(boolean result) {
        updateStatus(listener != null ? listener.getCaptureService().getCameraState() : null);
        showToast(result ? app.resources2.StringResources.positions_published : app.resources2.StringResources.failed_to_publish_positions);
    }

    public void refresh() {
        updateViews();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Attaching to an activity that doesn't implement DebugHost fails at once with a
        // RuntimeException.
        if (context instanceof DebugHost) {
            listener = (DebugHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        listener.getCaptureService().addStateListener(sdkListener);

        // Views may not exist yet at this point, so updateViews skips every field that is still
        // null.
        updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(app.resources2.LayoutRes.fragment_debug_info, container, false);

        TextView sdkVersion = rootView.findViewById(app.resources2.IdRes.calverel_sdk_version);
        sdkVersion.setText(CalverelSdk.getSdkVersion());

        synchronizeButton = rootView.findViewById(app.resources2.IdRes.synchronize);
        synchronizeButton.setOnClickListener(v -> synchronize());

        Button sendLogsButton = rootView.findViewById(app.resources2.IdRes.send_logs);
        sendLogsButton.setOnClickListener(v -> sendLogs());

        progressBar = rootView.findViewById(app.resources2.IdRes.recognition_results_upload_progress);
        spinnerView = rootView.findViewById(app.resources2.IdRes.synchronization_spinner);

        signSetView = rootView.findViewById(app.resources2.IdRes.sign_set);
        trackerIdView = rootView.findViewById(app.resources2.IdRes.tracker_id);
        trackerUrlView = rootView.findViewById(app.resources2.IdRes.tracker_initialization_url);
        uploadUrlView = rootView.findViewById(app.resources2.IdRes.recognition_results_upload_url);

        batchSizeView = rootView.findViewById(IdRes.recognition_results_upload_batch_size);
        batchSizeView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                try {
                    // parseUnsignedInt throws NumberFormatException for a sign or non-digits,
                    // which shows a toast. "0" parses but applyBatchSize drops it. Values above
                    // Integer.MAX_VALUE, such as 3000000000, wrap to a negative int and are
                    // dropped as well.
                    int newBatchSize = Integer.parseUnsignedInt(v.getText().toString());
                    applyBatchSize(newBatchSize);
                } catch (NumberFormatException e) {
                    showToast(app.resources2.StringResources.incorrect_value);
                }
            } else if (listener != null) {
                v.setText(String.valueOf(listener.getBatchSize()));
            }
            // Returning false leaves the action unconsumed, so the default IME handling still
            // runs.
            return false;
        });

        trackerUrlView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                applyTrackerUrl(v.getText().toString());
            } else if (listener != null) {
                // As with the batch size, any action other than DONE restores the host's current
                // URL.
                v.setText(listener.getTrackerInitializationUrl());
            }
            return false;
        });

        CompoundButton developerSettings = rootView.findViewById(IdRes.developer_settings);
        developerSettings.setChecked(AppPreferences.getInstance().isShowDeveloperSettings());
        developerSettings.setOnCheckedChangeListener((buttonView, isChecked) -> AppPreferences.getInstance()
                .setShowDeveloperSettings(isChecked));

        CompoundButton enableLogFile = rootView.findViewById(IdRes.enable_log_file);
        enableLogFile.setChecked(AppPreferences.getInstance().isLogFileEnabled());
        enableLogFile.setOnCheckedChangeListener((buttonView, isChecked) -> AppPreferences.getInstance()
                .setLogFileEnabled(isChecked));

        // Fills the fields now that the views exist, because the call in onAttach ran before they
        // did.
        updateViews();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            // Unregisters the listener added in onAttach before dropping the host.
            listener.getCaptureService().removeStateListener(sdkListener);
            listener = null;
        }
    }

    /**
     * Contract the host activity provides: access to the capture service, plus the upload and
     * tracker settings this screen shows and edits.
     */
    public interface DebugHost {
        ServiceConnector getCaptureService();

        String getUploadUrl();

        int getBatchSize();

        void setBatchSize(int batchSize);

        String getTrackerInitializationUrl();

        boolean isPublishingGpsPositions();

        String getTrackerId();

        void publishGpsPositions();

        void setTrackerInitializationUrl(String trackerInitializationUrl);
    }

    private class UploadListener extends ServiceConnector.ServiceListener {
        @Override
        public void onCameraStateChanged(CameraState state) {
            updateStatus(state);
            // Shows uploaded and total counts once uploading has stopped with at least one result.
            // It fires on every state change that meets this condition.
            if (!state.isUploading() && state.getTotalCount() > 0) {
                showToast(StringResources.results_upload_finished, state.getUploadedCount(), state.getTotalCount());
            }
        }
    }

}
