/*
 * Declares the accessors of one recognition event and a create() factory that returns the
 * null-checked immutable implementation. RecognizerLogsIterator sets the full-frame flag from a
 * leading "f" in the identifier.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import java.io.File;

/**
 * The image and metadata files of one recognition event.
 */
public abstract class RecognitionResult {
	abstract String identifier();

	abstract File image();

	abstract File metadata();

	abstract boolean isFullFrame();

	static RecognitionResult create(String identifier, File image, File metadata, boolean isFullFrame) {
		return new AutoValue_RecognitionResult(identifier, image, metadata, isFullFrame);
	}
}
