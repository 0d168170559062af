package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

/**
 * The list of supported image extensions.
 */
public abstract class ImageExtensions {

	/**
	 * The order matters because findImage returns the first existing file, so png wins over jpg
	 * for the same identifier.
	 */
	public static final String[] imageExtensions = new String[] {"png", "jpg"};

}
