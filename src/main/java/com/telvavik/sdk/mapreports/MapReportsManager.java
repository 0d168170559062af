/*
 * Owns a native map reports object and exposes it to Java. Each public method forwards its
 * arguments, together with the held native pointer, to a private native counterpart. The API
 * splits reports into map errors and map events. Each group has a count, an index getter, removal
 * by id, submission-progress checks and a pending-submit trigger. The private notification methods
 * pass each event to every registered Callback, in the order the callbacks were added.
 */
package com.telvavik.sdk.mapreports;

import com.telvavik.sdk.mapreports.reports.MapReport;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.ArrayList;
import java.util.List;

public class MapReportsManager extends NativePointerHolder {

    /**
     * Listener for report events. Every method gets the report id, and the updated and finished
     * events also pass on the submit callback uuid.
     */
    public interface Callback {
        void onReportAdded(String reportId);
        void onReportUpdated(String reportId, String submitCallbackUuid);
        void onReportRemoved(String reportId);
        void onReportSubmissionStarted(String reportId);
        void onReportSubmissionFinished(String reportId, String submitCallbackUuid,
                                        boolean success, String statusMsg);
    }

    /**
     * Shared by all notification methods and not synchronized. Duplicates are allowed, so a
     * callback added twice is notified twice. A callback must not add or remove callbacks while it
     * is being notified, because the ArrayList iterator then throws
     * ConcurrentModificationException.
     */
    private List<Callback> mCallbacks = new ArrayList<Callback>();


    /**
     * The native object is created and stored by the superclass first, and only then does
     * initNative receive that stored pointer, the same one every later call uses.
     */
    public MapReportsManager() {
        super(createNative());
        initNative(getNativePointer());
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative();

    private native void initNative(long nativePointer);

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Removes only the first registration equal to the argument; an unknown callback is ignored.
     */
    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void submitReport(final MapReport report) {
        submitReport(getNativePointer(), report);
    }

    /**
     * Reports are fetched by position but removed and queried by report id, which MapReport.getId
     * supplies.
     */
    public MapReport getMapError(final int index) {
        return getMapError(getNativePointer(), index);
    }

    /**
     * The public name is singular, while the native method it calls is getMapErrorsCount. JNI
     * binds native methods by name, so renaming the native side needs a matching native change.
     */
    public int getMapErrorCount() {
        return getMapErrorsCount(getNativePointer());
    }

    public void removeMapError(final String reportId) {
        removeMapError(getNativePointer(), reportId);
    }

    public boolean isErrorSubmissionInProgress(final String reportId) {
        return isErrorSubmissionInProgress(getNativePointer(), reportId);
    }

    public boolean isErrorsSubmissionInProgress() {
        return isErrorsSubmissionInProgress(getNativePointer());
    }

    public MapReport getMapEvent(final int index) {
        return getMapEvent(getNativePointer(), index);
    }

    public int getMapEventCount() {
        return getMapEventsCount(getNativePointer());
    }

    public void removeMapEvent(final String reportId) {
        removeMapEvent(getNativePointer(), reportId);
    }

    public boolean isEventSubmissionInProgress(final String reportId) {
        return isEventSubmissionInProgress(getNativePointer(), reportId);
    }

    public boolean isEventsSubmissionInProgress() {
        return isEventsSubmissionInProgress(getNativePointer());
    }

    // Facilitates manual submitting of map errors.
    public void submitPendingMapErrors() {
        submitPendingMapErrors(getNativePointer());
    }

    // Determines whether there are pending to be submitted map errors currently known by the
    // instance or not.
    public boolean hasPendingMapErrors() {
        return hasPendingMapErrors(getNativePointer());
    }

    // Facilitates manual submitting of map events.
    public void submitPendingMapEvents() {
        submitPendingMapEvents(getNativePointer());
    }

    // Determines whether there are pending to be submitted map events currently known by the
    // instance or not.
    public boolean hasPendingMapEvents() {
        return hasPendingMapEvents(getNativePointer());
    }


    /**
     * Every native entry point takes the pointer first. Their names and signatures must stay in
     * step with the native library that binds them.
     */
    private native void submitReport(long nativePointer, final MapReport report);
    private native MapReport getMapError(final long nativePointer, final int index);
    private native int getMapErrorsCount(final long nativePointer);
    private native void removeMapError(final long nativePointer, final String reportId);
    private native boolean isErrorSubmissionInProgress(final long nativePointer,
                                                       final String reportId);
    private native boolean isErrorsSubmissionInProgress(final long nativePointer);
    private native MapReport getMapEvent(final long nativePointer, final int index);
    private native int getMapEventsCount(final long nativePointer);
    private native void removeMapEvent(final long nativePointer, final String reportId);
    private native boolean isEventSubmissionInProgress(final long nativePointer,
                                                       final String reportId);
    private native boolean isEventsSubmissionInProgress(final long nativePointer);
    private native void submitPendingMapErrors(final long nativePointer);
    private native boolean hasPendingMapErrors(final long nativePointer);
    private native void submitPendingMapEvents(final long nativePointer);
    private native boolean hasPendingMapEvents(final long nativePointer);


    // Native callback methods
    private void onReportAdded(final String reportId) {
        // Each notification reaches the callbacks in the order they were registered.
        for (Callback callback : mCallbacks) {
            callback.onReportAdded(reportId);
        }
    }
    private void onReportUpdated(final String reportId,
                                 final String submitCallbackUuid) {
        for (Callback callback : mCallbacks) {
            callback.onReportUpdated(reportId, submitCallbackUuid);
        }
    }
    private void onReportRemoved(final String reportId) {
        for (Callback callback : mCallbacks) {
            callback.onReportRemoved(reportId);
        }
    }
    private void onReportSubmissionStarted(final String reportId) {
        for (Callback callback : mCallbacks) {
            callback.onReportSubmissionStarted(reportId);
        }
    }
    private void onReportSubmissionFinished(final String reportId,
                                            final String submitCallbackUuid,
                                            final boolean success,
                                            final String statusMsg) {
        // Every callback receives the same four arguments unchanged. A callback that throws stops
        // delivery to the callbacks registered after it.
        for (Callback callback : mCallbacks) {
            callback.onReportSubmissionFinished(reportId, submitCallbackUuid, success, statusMsg);
        }
    }
}
