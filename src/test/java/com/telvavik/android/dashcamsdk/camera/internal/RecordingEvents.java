/*
 * Collects the recorder and snapshot callbacks as strings in arrival order so tests can poll them
 * with count. Copy-on-write lists let the test thread read entries while callbacks add them from
 * other threads.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import androidx.documentfile.provider.DocumentFile;

import app.camera.VideoRecorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import library.LibraryItem;

/** Records what the recorder tells the service, in order. */
final class RecordingEvents implements VideoRecorder.RecorderCallback, VideoRecorder.SnapshotListener {
    /**
     * Each entry starts with the event kind, then the reason or file name, which count matches by
     * prefix.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Snapshots are kept as items; only failures go to the string list.
     */
    final List<LibraryItem> snapshots = new CopyOnWriteArrayList<>();

    @Override
    public void onStopped(VideoRecorder.RecordingStopReason reason) {
        events.add("stopped " + reason);
    }

    @Override
    public void onFragmentStopped(VideoRecorder.RecordingStopReason reason, String itemId) {
        // The item id comes last, so tests can match on kind and reason alone.
        events.add("fragment " + reason + " " + itemId);
    }

    @Override
    public void onStarted(DocumentFile file) {
        events.add("started " + file.getName());
    }

    @Override
    public void onSnapshotTaken(LibraryItem item) {
        snapshots.add(item);
    }

    @Override
    public void onSnapshotFailed() {
        events.add("snapshot failed");
    }

    /**
     * Prefix matching means "stopped" counts stops for any reason, and a reason-level prefix
     * ignores the trailing id.
     */
    long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }
}
