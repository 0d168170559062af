/*
 * Lazily walks a directory tree breadth-first and turns each .xml file that has a same-named .png
 * or .jpg beside it into a RecognitionResult. The iterator always keeps one result ready ahead.
 * The constructor and every next() call run advance(), which reads the current listing, queues
 * subdirectories and stops at the first usable match; hasNext() only checks that look-ahead.
 * Full-frame results are skipped when includeFullFrame is false.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import app.welrenix.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;

/**
 * Traverses the recognizer output directory and collects the recognition events.
 */
public class RecognizerLogsIterator implements Iterator<RecognitionResult> {
	/**
	 * Stateless, so a single instance is shared by all iterators.
	 */
	private static final XmlFileFilter xmlFilter = new XmlFileFilter();

	private final Deque<File> pendingDirectories = new ArrayDeque<>();
	private Iterator<File> currentFiles;
	private RecognitionResult nextResult;
	private final boolean includeFullFrame;

	public RecognizerLogsIterator(File baseDirectory, boolean includeFullFrame) {
		// Null when the base directory is missing or cannot be listed; advance() treats a null
		// listing as empty and ends at once.
		this.currentFiles = RecognizerLogsIterator.listChildren(baseDirectory);
		this.includeFullFrame = includeFullFrame;
		// Must run after includeFullFrame is assigned, because advance() reads it to filter the
		// first result.
		advance();
	}

	/**
	 * @param directory directory to list.
	 * @return the subdirectories and XML files of the directory, or null if it cannot be listed.
	 */
	private static Iterator<File> listChildren(File directory) {
		File[] files = directory.listFiles(xmlFilter);
		return files != null ? Arrays.asList(files).iterator() : null;
	}

	private static RecognitionResult toRecognitionResult(File metadataFile) {
		String parentPath = metadataFile.getParent();
		if (parentPath == null) return null;
		String fileName = metadataFile.getName();
		// Example: "f123.xml" gives the identifier "f123" and a full-frame result. A file named
		// ".xml" leaves an empty identifier and is skipped.
		int extensionStart = fileName.lastIndexOf(".");
		if (extensionStart == -1) return null;
		String identifier = fileName.substring(0, extensionStart);
		if (identifier.isEmpty()) return null;
		File image = findImage(parentPath, identifier);
		if (image == null) {
			Logger2.info("RecognizerLogsIterator", "Image for recognition result not found: " + identifier);
			return null;
		}
		return RecognitionResult.create(identifier, image, metadataFile, identifier.startsWith("f"));
	}

	private static File findImage(String directory, String identifier) {
		// Array order sets the preference: if both f123.png and f123.jpg exist, the png is chosen.
		for (String extension : ImageExtensions.imageExtensions) {
			File imageName = new File(directory, identifier + "." + extension);
			if (imageName.exists()) {
				return imageName;
			}
		}
		return null;
	}

	/**
	 * Moves to the next matching result, scanning the subdirectories breadth-first.
	 */
	private void advance() {
		nextResult = null;
		while (true) {
			// Loops past empty or unlistable directories; once the queue is empty, nextResult
			// stays null and iteration ends.
			while (currentFiles == null || !currentFiles.hasNext()) {
				if (pendingDirectories.isEmpty()) return;
				File directory = pendingDirectories.removeFirst();
				currentFiles = listChildren(directory);
			}
			File next = currentFiles.next();
			if (next.isDirectory()) {
				pendingDirectories.addLast(next);
				continue;
			}
			RecognitionResult result = toRecognitionResult(next);
			if (result != null && (includeFullFrame || !result.isFullFrame())) {
				nextResult = result;
				return;
			}
		}
	}

	@Override
	public boolean hasNext() {
		return nextResult != null;
	}

	@Override
	public RecognitionResult next() {
		// After the last result, next() returns null instead of throwing NoSuchElementException.
		RecognitionResult result = nextResult;
		advance();
		return result;
	}

	private static class XmlFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Directories must pass the filter so that advance() can queue them for the
			// breadth-first walk.
			return pathname.isDirectory() || pathname.getName().endsWith(".xml");
		}
	}
}
