package state;

import app.resources2.RecordingTrigger;

/**
 * The recording status a client builds from CaptureService's recording-info message: whether it
 * records, what started it, how full the library is and how long the current fragment runs.
 */
public final class RecordingInfo {
    private final boolean recording;
    private final RecordingTrigger trigger;
    private final int diskUsagePercentage;
    private final long duration;

    private RecordingInfo(boolean recording, RecordingTrigger trigger, int diskUsagePercentage, long duration) {
        this.recording = recording;
        this.trigger = trigger;
        this.diskUsagePercentage = diskUsagePercentage;
        this.duration = duration;
    }

    public static RecordingInfo create(boolean recording, RecordingTrigger trigger, int diskUsagePercentage, long duration) {
        return new RecordingInfo(recording, trigger, diskUsagePercentage, duration);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * What started the running recording; null when the service did not say.
     */
    public RecordingTrigger getTrigger() {
        return trigger;
    }

    @Override
    public String toString() {
        return "RecordingInfo{recording=" + recording + ", trigger=" + trigger
                + ", diskUsagePercentage=" + diskUsagePercentage + ", duration=" + duration + "}";
    }
}
