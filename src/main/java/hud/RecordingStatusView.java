package hud;

import android.app.Activity;
import android.view.View;

import app.resources2.IdRes;

/**
 * The recording indicator of the HUD (layout recording_view): a red dot and "recording" label
 * while recording, a grey dot and "stopped" label otherwise.
 */
public class RecordingStatusView {
    private final View recordOn;
    private final View recordOff;
    private final View stateRecording;
    private final View stateStopped;

    public RecordingStatusView(View root, Activity activity) {
        recordOn = root.findViewById(IdRes.record_on);
        recordOff = root.findViewById(IdRes.record_off);
        stateRecording = root.findViewById(IdRes.state_recording);
        stateStopped = root.findViewById(IdRes.state_stopped);
    }

    public void setRecording(boolean recording) {
        recordOn.setVisibility(recording ? View.VISIBLE : View.GONE);
        stateRecording.setVisibility(recording ? View.VISIBLE : View.GONE);
        recordOff.setVisibility(recording ? View.GONE : View.VISIBLE);
        stateStopped.setVisibility(recording ? View.GONE : View.VISIBLE);
    }
}
