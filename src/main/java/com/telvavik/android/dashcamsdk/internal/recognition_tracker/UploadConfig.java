/*
 * Immutable value holding upload settings, built by AutoValue. create() passes its arguments
 * positionally to the generated constructor, whose order follows the abstract accessors below.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import com.google.auto.value.AutoValue;

import java.io.File;
import java.net.URL;

@AutoValue
public abstract class UploadConfig {

    /**
     * AutoValue's generated constructor throws on null for any non-primitive argument not marked
     * nullable.
     */
    public static UploadConfig create(String appVersion, String uid, String recognizerVersion,
                                                  String deviceId, File resultsFile, URL uploadUrl, int batchSize, int retryLimit) {
        return new AutoValue_UploadConfig(appVersion, uid, recognizerVersion, deviceId, resultsFile, uploadUrl, batchSize, retryLimit);
    }

    abstract public String appVersion();
    abstract public String uid();
    abstract public String recognizerVersion();
    abstract public String deviceId();
    abstract public File resultsFile();
    abstract public URL uploadUrl();
    abstract public int batchSize();
    abstract public int retryLimit();
}
