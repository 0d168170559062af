package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import app.welrenix.Logger2;

import java.io.File;

/**
 * Logs what the recognizer output directory holds when the tracker starts: the number of complete
 * results (metadata with an image, full-frame ones included) and of metadata files left without
 * an image, which are never uploaded.
 */
class LogsDirectoryScanner implements Runnable {
	private final File directory;

	LogsDirectoryScanner(File directory) {
		this.directory = directory;
	}

	@Override
	public void run() {
		int results = 0;
		RecognizerLogsIterator iterator = new RecognizerLogsIterator(directory, true);
		while (iterator.hasNext()) {
			iterator.next();
			results++;
		}
		Logger2.info("LogsDirectoryScanner", String.format("%s: %d results, %d without an image",
				directory, results, countXmlFiles(directory) - results));
	}

	private static int countXmlFiles(File directory) {
		File[] files = directory.listFiles();
		if (files == null) return 0;
		int count = 0;
		for (File file : files) {
			if (file.isDirectory()) {
				count += countXmlFiles(file);
			} else if (file.getName().endsWith(".xml")) {
				count++;
			}
		}
		return count;
	}
}
