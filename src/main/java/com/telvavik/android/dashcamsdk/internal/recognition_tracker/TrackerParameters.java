package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import java.io.File;
import java.net.URL;

/**
 * What the recognition tracker needs to upload results: who uploads (device, tracker,
 * application and recognizer versions), where the results are and where they go, and how often
 * and in which batch sizes they are sent.
 */
public abstract class TrackerParameters {

	public abstract String deviceId();

	public abstract String trackerId();

	public abstract String applicationVersion();

	public abstract String recognizerVersion();

	public abstract File logsDirectory();

	public abstract URL uploadUrl();

	public abstract int uploadIntervalSeconds();

	public abstract int uploadBatchSize();

	/**
	 * Every reference argument must be non-null.
	 */
	public static TrackerParameters create(String deviceId, String trackerId, String applicationVersion,
			String recognizerVersion, File logsDirectory, URL uploadUrl, int uploadIntervalSeconds, int uploadBatchSize) {
		return new AutoValue_TrackerParameters(deviceId, trackerId, applicationVersion, recognizerVersion,
				logsDirectory, uploadUrl, uploadIntervalSeconds, uploadBatchSize);
	}
}
