package cameraapi;

import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;

/**
 * Controls of the camera controller that are not part of its public recorder interface. The
 * service reaches them through the controller's {@code privateApi} field.
 */
public interface CameraInternalApi {
    /**
     * Locks the files of the current recording manually.
     *
     * @return true if a recording was in progress and its files were locked.
     */
    boolean lockVideo();

    /**
     * Switches the manual lock of the current recording.
     *
     * @return the new lock state, or null when nothing is recording.
     */
    LibraryItemLockState toggleVideoLock();

    /**
     * Prepares the camera again after its buffers were given up.
     */
    void reinitializeCamera();
}
