package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.welrenix.Logger2;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Collects recognition results and uploads them to the server.
 *
 * <p>Use {@link #setRunning(boolean)} to start and stop periodic uploads. You can also upload the results on demand by
 * calling {@link #uploadExistingResults()}. Use {@link #stop()} to stop the recognition tracker and release resources.
 */
public class RecognitionTracker {

	public interface RecognitionListener {
		/**
		 * Called on the main thread when the upload progress changes.
		 * @param uploadComplete true if every result has either been uploaded or failed.
		 * @param total total number of results.
		 * @param uploaded number of successfully uploaded results.
		 * @param failed number of failed results.
		 * @param failedServerError number of results that failed due to a server error.
		 * @param rejected number of rejected results.
		 */
		void onProgress(boolean uploadComplete, int total, int uploaded, int failed, int failedServerError, int rejected);
	}

	/**
	 * Copy-on-write lets listeners be added while notifyProgress iterates over them on the main
	 * thread.
	 */
	private final List<RecognitionListener> listeners = new CopyOnWriteArrayList<>();

	private final Context context;
	private final TrackerParameters trackerParameters;
	private final OkHttpClient httpClient;
	/**
	 * Handler() with no Looper binds to the calling thread's looper, so the tracker must be
	 * constructed on the main thread.
	 */
	private final Handler mainHandler = new Handler();
	private HandlerThread handlerThread;
	private Handler workerHandler;
	private ResultsUploader currentUploader;
	private boolean includeFullFrame = true;

	/**
	 * Whether periodic uploads are enabled; disabled by default.
	 */
	private boolean running;

	/**
	 * Uploads the existing results and schedules itself again after the upload interval.
	 */
	private final Runnable periodicUploadTask = new Runnable() {
		@Override
		public void run() {
			uploadExistingResults();
			// Reschedules even when uploadExistingResults returned false, so the cycle continues
			// until cancelUpload or stop removes it. For example, 60 seconds becomes a 60000 ms
			// delay. The long multiply avoids int overflow.
			mainHandler.postDelayed(this, trackerParameters.uploadIntervalSeconds() * 1000L);
		}
	};

	public RecognitionTracker(Context context, TrackerParameters trackerParameters) {
		Logger2.debug("RecognitionTracker", "[Constructor] Parameters: " + trackerParameters);
		// Keeps the application context so the tracker does not hold a shorter-lived context.
		this.context = context.getApplicationContext();
		this.trackerParameters = trackerParameters;
		this.httpClient = createHttpClient();
	}

	public void addListener(RecognitionListener l) {
		listeners.add(l);
	}

	/**
	 * @return {@code true} if an upload is in progress.
	 */
	public boolean isUploading() {
		// Cleared on the main thread when progress reports completion, or when the upload is
		// cancelled or stopped.
		return currentUploader != null;
	}

	/**
	 * Whether full-frame results (the ones that have identifiers starting with "f") are included into the upload.
	 *
	 * <p>Changing the setting cancels the current upload and restarts the periodic uploads if the tracker is running.
	 *
	 * @param includeFullFrame {@code true} to include the full-frame results.
	 */
	public void setIncludeFullFrame(boolean includeFullFrame) {
		if (this.includeFullFrame != includeFullFrame) {
			this.includeFullFrame = includeFullFrame;
			// Cancelling first makes the next upload build its iterator with the new setting.
			// Running the task directly uploads at once and restarts the cycle.
			cancelUpload();
			if (running) {
				periodicUploadTask.run();
			}
		}
	}

	/**
	 * Upload the results periodically.
	 *
	 * <p>The default state is {@code false}.
	 *
	 * @param running {@code true} to start the periodic uploads, {@code false} to stop them and cancel the current upload.
	 */
	public void setRunning(boolean running) {
		if (this.running != running) {
			this.running = running;
			if (running) {
				// Runs on the calling thread. Before start(), workerHandler is null, so no upload
				// is posted, but the task still reschedules itself.
				periodicUploadTask.run();
			} else {
				cancelUpload();
			}
		}
	}

	/**
	 * Start the worker thread and scan the logs directory.
	 *
	 * <p>If the tracker is running, the periodic uploads are started too.
	 */
	public void start() {
		handlerThread = new HandlerThread("RecognitionTracker", 1);
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper());
		// Posted before any upload, so the scan runs first, because the worker handler processes
		// its messages in order.
		workerHandler.post(new LogsDirectoryScanner(trackerParameters.logsDirectory()));
		if (running) {
			mainHandler.removeCallbacks(periodicUploadTask);
			periodicUploadTask.run();
		}
	}

	/**
	 * Stop the worker thread.
	 */
	public void stop() {
		// Removes both the periodic task and any pending progress callbacks, so no listener fires
		// after stop().
		mainHandler.removeCallbacksAndMessages(null);
		if (currentUploader != null) {
			currentUploader.cancel();
			currentUploader = null;
		}
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		workerHandler = null;
	}

	/**
	 * Upload the current content of the recognition results directory to the server.
	 *
	 * <p>Progress is reported through implementations of the {@link RecognitionListener} interface that can be attached using {@link #addListener(RecognitionListener)}.
	 *
	 * @return true if the upload has been started.
	 */
	public boolean uploadExistingResults() {
		// Starts only when running, after start(), and with no upload in flight. Otherwise nothing
		// is posted.
		if (running && workerHandler != null && !isUploading()) {
			Logger2.warn("RecognitionTracker", "uploadExistingResults");
			ProgressForwarder forwarder = new ProgressForwarder();
			currentUploader = new ResultsUploader(context, httpClient, trackerParameters, createLogsIterator(), forwarder);
			forwarder.uploader = currentUploader;
			workerHandler.post(currentUploader);
			return true;
		}
		return false;
	}

	private void cancelUpload() {
		if (currentUploader != null) {
			currentUploader.cancel();
			currentUploader = null;
		}
		// Also stops the periodic cycle. Callers restart it by running periodicUploadTask.
		mainHandler.removeCallbacks(periodicUploadTask);
	}

	private RecognizerLogsIterator createLogsIterator() {
		return new RecognizerLogsIterator(trackerParameters.logsDirectory(), includeFullFrame);
	}

	private OkHttpClient createHttpClient() {
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new ResultsUploader.LoggingInterceptor())
				.addInterceptor(new GzipRequestInterceptor())
				.connectTimeout(1, TimeUnit.MINUTES)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
		client.dispatcher().setMaxRequests(1);
		return client;
	}

	private class ProgressForwarder implements ResultsUploader.StatsListener {
		private ResultsUploader uploader;

		@Override
		public void onStats(int total, int uploaded, int failed, int failedServerError, int rejected) {
			// Stats arrive on the worker thread. Posting moves state changes and listener
			// callbacks onto the main thread.
			mainHandler.post(() -> {
				if (currentUploader == uploader) {
					notifyProgress(total, uploaded, failed, failedServerError, rejected);
				}
			});
		}
	}

	private void notifyProgress(int total, int uploaded, int failed, int failedServerError, int rejected) {
		// Ignores stats that arrive after the upload was cancelled, stopped or already completed.
		if (currentUploader != null) {
			Logger2.debug("RecognitionTracker", String.format(Locale.US, "onUploadProgress, total: %s, uploaded: %s, failed: %s, failed due to server error: %s, rejected: %s", total, uploaded, failed, failedServerError, rejected));
			// Completion counts only uploaded plus failed. For example, total 10, uploaded 7 and
			// failed 3 is complete, whatever rejected reports.
			boolean uploadComplete = uploaded + failed == total;
			if (uploadComplete) {
				// Cleared before the listeners run, so a listener can start the next upload from
				// its callback.
				currentUploader = null;
			}
			for (RecognitionListener l : listeners) {
				l.onProgress(uploadComplete, total, uploaded, failed, failedServerError, rejected);
			}
		}
	}
}
