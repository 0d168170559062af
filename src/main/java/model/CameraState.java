package model;

/**
 * Progress of the recognition-results upload that CaptureService reports: whether an upload
 * runs and how many results there are, how many failed and how many were uploaded.
 */
public final class CameraState {
    private static final CameraState DEFAULTS = new CameraState(false, 0, 0, 0);

    private final boolean uploading;
    private final int totalCount;
    private final int failedCount;
    private final int uploadedCount;

    private CameraState(boolean uploading, int totalCount, int failedCount, int uploadedCount) {
        this.uploading = uploading;
        this.totalCount = totalCount;
        this.failedCount = failedCount;
        this.uploadedCount = uploadedCount;
    }

    public static CameraState of(boolean uploading, int totalCount, int failedCount, int uploadedCount) {
        return new CameraState(uploading, totalCount, failedCount, uploadedCount);
    }

    /**
     * No upload running and nothing counted.
     */
    public static CameraState defaults() {
        return DEFAULTS;
    }

    public boolean isUploading() {
        return uploading;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    @Override
    public String toString() {
        return "CameraState{uploading=" + uploading + ", total=" + totalCount
                + ", failed=" + failedCount + ", uploaded=" + uploadedCount + "}";
    }
}
