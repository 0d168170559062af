/*
 * Bridges the app's screens and CaptureService. It starts and binds the service, sends it numbered
 * Messages through a Messenger, and receives replies on its own Messenger, which it turns into
 * calls on registered listeners. Commands sent after binding but before onServiceConnected are
 * queued and flushed right after the registration message. Commands sent while unbound are
 * dropped. Replies carrying service info, recording info, camera, processing or tracker state are
 * cached in fields, so getters answer without a round trip, and disconnect resets those caches to
 * defaults.
 */
package com.valsaren.android.calverel;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Surface;

import app.resources2.RecordingTrigger;
import state.AdasState;
import model.CameraState;
import com.valsaren.android.calverel.service_data.OverlayData;
import state.ProcessingState;
import state.RecordingInfo;
import state.ServiceInfo;
import model.TrackerConfig;
import log.AppLog;
import app.welrenix.SpeedCamera;
import fenmevex.SignDetector;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valsaren.android.calverel.activities.CameraActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class ServiceConnector
{
    /**
     * Both listener sets are HashSets, so a listener registered twice still gets each event once,
     * and the call order among listeners is unspecified. The handler iterates these sets directly,
     * so a callback must not add or remove listeners while it runs.
     */
    private final Set<ServiceListener> stateListeners = new HashSet<>();
    private final Set<ResultListener> resultListeners = new HashSet<>();
    /**
     * Handed to the service as replyTo in the registration message. Its Handler is built without a
     * Looper argument, so it binds to the Looper of the thread that constructs this connector.
     * That thread needs a Looper, and every listener callback runs on it.
     */
    private final Messenger replyMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Holds messages sent while bound but not yet connected. onServiceConnected drains it in FIFO
     * order, and disconnect clears it.
     */
    private final Queue<Message> pendingMessages = new LinkedList<>();
    private Context appContext;
    /**
     * Non-null only from onServiceConnected until onServiceDisconnected or disconnect. sendMessage
     * uses it to choose between sending and queueing.
     */
    private Messenger serviceMessenger;
    private CaptureServiceConnection serviceConnection = new CaptureServiceConnection();
    /**
     * Holds the result of bindService. True means a bind is outstanding, even while
     * serviceMessenger is still null.
     */
    private boolean bound;
    /**
     * Null until the first recording-info reply and again after disconnect, so isRecording returns
     * false during those periods.
     */
    private RecordingInfo recordingInfo;
    private CameraState cameraState = CameraState.defaults();
    private ProcessingState processingState = ProcessingState.builder().build();
    private TrackerConfig trackerConfig = TrackerConfig.builder().build();
    private ServiceInfo serviceInfo = ServiceInfo.defaults();

    public ServiceConnector(final Context context)
    {
        // Only the application context is kept, so no Activity passed in stays referenced by this
        // connector.
        appContext = context.getApplicationContext();
    }

    private void sendCommand(final int type)
    {
        sendMessage(Message.obtain(null, type));
    }

    /**
     * Routes a message one of three ways: sent at once when connected, queued when bound but not
     * yet connected, and dropped when unbound. A RemoteException is reported to Crashlytics, and
     * that message is lost.
     */
    private void sendMessage(final Message message)
    {
        if (serviceMessenger != null)
            try
            {
                serviceMessenger.send(message);
            }
            catch (RemoteException e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        else if (bound)
            pendingMessages.add(message);
    }

    private void disconnect()
    {
        // Does nothing unless bound, so repeated calls have no effect.
        if (bound)
        {
            // bound is cleared and the queue emptied first. The two closing messages below are
            // then either sent directly or dropped, and never queued into a later session.
            bound = false;
            pendingMessages.clear();
            // Both closing messages go out while serviceMessenger is still set, because it is
            // nulled only afterwards. Message 3 carries the same client_id, 2, that registration
            // used.
            sendMessage(Message.obtain(null, 8, null));
            Message message = Message.obtain(null, 3);
            message.getData().putInt("client_id", 2);
            sendMessage(message);
            recordingInfo = null;
            // Cached state returns to the same defaults a fresh connector starts with.
            serviceInfo = ServiceInfo.defaults();
            cameraState = CameraState.defaults();
            processingState = ProcessingState.builder().build();
            trackerConfig = TrackerConfig.builder().build();
            serviceMessenger = null;
            try
            {
                // unbindService throws IllegalArgumentException for a connection the system does
                // not know. The catch lets teardown finish in that case.
                appContext.unbindService(serviceConnection);
            }
            catch (Exception e)
            {
                // already unbound
            }
        }
    }

    private void bindService()
    {
        // Prevents a second bind while one is outstanding on the same connection object.
        if (bound)
            return;
        Intent bindIntent = new Intent(appContext, CaptureService.class);
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected arrives later and
        // asynchronously, so only queueing covers the gap.
        bound = appContext.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private static int pendingIntentFlags()
    {
        // An immutable PendingIntent cannot have its intent filled in or changed by the service
        // that receives it.
        return PendingIntent.FLAG_IMMUTABLE;
    }

    public ServiceInfo getServiceInfo()
    {
        return serviceInfo;
    }

    /**
     * The tracker getters read the last configuration received under reply code 1032. Before one
     * arrives, or after disconnect, they read builder defaults.
     */
    public String getTrackerInitializationUrl()
    {
        return trackerConfig.getTrackerInitializationUrl();
    }

    public String getTrackerUid()
    {
        return trackerConfig.getTrackerUid();
    }

    /**
     * A caller-built message follows the same send, queue or drop rules as the typed commands.
     */
    public void sendRawMessage(Message message)
    {
        sendMessage(message);
    }

    public void initializeSdk()
    {
        sendCommand(19);
    }

    public void reinitializeCamera()
    {
        sendCommand(20);
    }

    public boolean isPublishingGpsPositions()
    {
        return trackerConfig.isPublishingGpsPositions();
    }

    public boolean isRecording()
    {
        // Answers from the last recording-info reply only; the service is not queried.
        return recordingInfo != null && recordingInfo.isRecording();
    }

    public void lockVideoManually()
    {
        // Command 7 goes out only while isRecording is true, so nothing is sent before the first
        // recording-info reply.
        if (isRecording())
            sendCommand(7);
    }

    public void showPreviewOverlay()
    {
        sendCommand(14);
    }

    public void publishGpsPositions()
    {
        sendCommand(1006);
    }

    public void removeResultListener(final ResultListener listener)
    {
        resultListeners.remove(listener);
    }

    public void removeStateListener(final ServiceListener listener)
    {
        stateListeners.remove(listener);
    }

    public void updateDebugView()
    {
        sendCommand(1000);
    }

    public void setRecognitionSurface(final Surface previewSurface)
    {
        // Skips the Messenger and calls the CaptureService instance in this process directly. With
        // no instance, the surface is silently ignored.
        CaptureService captureService = CaptureService.getInstance();
        if (captureService != null)
            captureService.setRecognitionSurface(previewSurface);
    }

    public void setStatusText(final String text)
    {
        sendMessage(Message.obtain(null, 29, text));
    }

    public void setPreviewSurface(final Surface previewSurface)
    {
        CaptureService captureService = CaptureService.getInstance();
        // Like setRecognitionSurface, except that a missing instance is logged as an error.
        if (captureService != null)
            captureService.setPreviewSurface(previewSurface);
        else
            AppLog.error("ServiceConnector", "captureService is null in ServiceConnector.setPreviewSurface");
    }

    public void setRecognitionBatchSize(final int size)
    {
        Message message = Message.obtain(null, 1008);
        // The cached trackerConfig is not changed here. It is replaced only when a 1032 reply
        // arrives.
        message.getData().putInt("recognition_results_upload_batch_size", size);
        sendMessage(message);
    }

    public void setTrackerInitializationUrl(final String url)
    {
        Message message = Message.obtain(null, 1005);
        message.getData().putString("tracker_initialization_url", url);
        sendMessage(message);
    }

    public void stopCapture()
    {
        // The stop command is issued before the unbind, while the messenger is still set.
        sendCommand(13);
        disconnectService();
    }

    public void resumeLaneDeparture()
    {
        sendCommand(17);
    }

    public void startRecording(final RecordingTrigger trigger)
    {
        Message message = Message.obtain(null, 4);
        // The trigger travels as a Serializable under the same key that recording-info replies use
        // to report it back.
        message.getData().putSerializable("recording_start_reason", trigger);
        sendMessage(message);
    }

    public void startCaptureService()
    {
        Intent intent = new Intent(appContext, CameraActivity.class);
        // NEW_TASK is needed because the intent is launched from an application context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, -1, intent, pendingIntentFlags());
        // The PendingIntent, built with request code -1, reaches the service through its start
        // intent.
        appContext.startService(CaptureService.createStartIntent(appContext, pendingIntent));
    }

    public void suspendLaneDeparture()
    {
        sendCommand(18);
    }

    public void stopRecording()
    {
        sendCommand(5);
    }

    /**
     * Stops recording and ADAS, as the PAUSE_ALL background mode asks.
     */
    public void pauseAll()
    {
        stopRecording();
        suspendLaneDeparture();
    }

    public void requestSnapshot()
    {
        sendCommand(6);
    }

    public void lockCurrentVideo()
    {
        if (isRecording())
            sendCommand(9);
    }

    public void resetTrackerSession()
    {
        // The local camera state is replaced before command 24 is sent, so getCameraState shows
        // the reset immediately. The next camera-state reply (31) overwrites it.
        cameraState = CameraState.of(true, 0, 0, 0);
        sendCommand(24);
    }

    public void addResultListener(final ResultListener listener)
    {
        resultListeners.add(listener);
    }

    public void addStateListener(final ServiceListener listener)
    {
        stateListeners.add(listener);
    }

    public boolean connect()
    {
        // When already bound, returns true without doing anything. A true result only means a bind
        // is pending; commands sent before the connection completes are queued.
        if (!bound)
        {
            try
            {
                // Starting the service before binding keeps it running as a started service, not
                // only while bound. An exception from either call is reported and makes connect
                // return false.
                startCaptureService();
                bindService();
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }
        return bound;
    }

    public void disconnectService()
    {
        disconnect();
    }

    public int getRecognitionBatchSize()
    {
        return trackerConfig.getRecognitionResultsUploadBatchSize();
    }

    public String getRecognitionResultsUploadUrl()
    {
        return trackerConfig.getRecognitionResultsUploadUrl();
    }

    public RecordingInfo getRecordingInfo()
    {
        return recordingInfo;
    }

    public CameraState getCameraState()
    {
        return cameraState;
    }

    /**
     * Dispatches each reply by its what code to the matching listeners; codes not handled here are
     * ignored. The connector is held through a WeakReference, so this handler alone does not keep
     * it reachable. Replies that arrive after the connector has been collected are logged and
     * dropped.
     */
    private static class IncomingHandler extends Handler
    {
        private WeakReference<ServiceConnector> owner;

        IncomingHandler(final ServiceConnector captureService)
        {
            owner = new WeakReference<>(captureService);
        }

        @Override
        public void handleMessage(final Message m)
        {
            ServiceConnector connector = owner.get();
            if (connector == null)
            {
                AppLog.warn("ServiceConnector", "CameraFragment is null");
                return;
            }
            switch (m.what)
            {
                case 12:
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onStarted();
                    break;
                case 13:
                    // peekData returns null when no Bundle is attached, so this case and every
                    // other Bundle-reading case need the service to attach one.
                    Bundle errorData = m.peekData();
                    int errorCode = errorData.getInt("error_code");
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onError(errorCode, errorData);
                    break;
                case 14:
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onPaused();
                    break;
                case 18:
                    String[] results = (String[]) m.obj;
                    for (ResultListener listener : connector.resultListeners)
                        listener.onRecognitionResults(results);
                    break;
                case 19:
                    for (ResultListener listener : connector.resultListeners)
                        listener.onRecognitionCleared();
                    break;
                case 30:
                    Bundle adasData = m.peekData();
                    AdasState state = adasData.getParcelable("is_adas_enabled");
                    for (ResultListener listener : connector.resultListeners)
                        listener.onAdasEnabledChanged(state);
                    break;
                case 20:
                    Bundle coData = m.peekData();
                    SignDetector.LaneSide laneLeftSide = (SignDetector.LaneSide) coData.getSerializable("lane_leaving_direction");
                    // UNKNOWN is filtered out. LEFT becomes true, and any other known side becomes
                    // false, in onLaneLeavingDirectionChanged.
                    if (laneLeftSide != SignDetector.LaneSide.UNKNOWN)
                        for (ResultListener listener : connector.resultListeners)
                            listener.onLaneLeavingDirectionChanged(laneLeftSide == SignDetector.LaneSide.LEFT);
                    break;
                case 16:
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onRecordingStateChanged(true);
                    break;
                case 17:
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onRecordingStateChanged(false);
                    break;
                case 23:
                    for (ServiceListener captureListener : connector.stateListeners)
                        captureListener.onRecordingLoopRestarted();
                    // After listeners hear of the restart, the connector unbinds and resets its
                    // caches. Further replies need a new connect.
                    connector.disconnectService();
                    break;
                case 24:
                    Bundle bundle = m.peekData();
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onLockedVideoChanged(bundle.getBoolean("is_locked_video"));
                    break;
                case 25:
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onSurfaceReset();
                    break;
                case 21:
                    Bundle fpsData = m.peekData();
                    double fps = fpsData.getDouble("fps");
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onFpsChanged(fps);
                    break;
                case 31:
                    CameraState cameraState = (CameraState) m.obj;
                    // The state is cached before listeners run, so a listener calling
                    // getCameraState sees the new value; cases 10 and 32 follow the same order.
                    connector.cameraState = cameraState;
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onCameraStateChanged(connector.cameraState);
                    break;
                case 10:
                    connector.serviceInfo = m.peekData().getParcelable("service_info");
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onServiceInfoChanged(connector.serviceInfo);
                    break;
                case 32:
                    connector.processingState = (ProcessingState) m.obj;
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onProcessingStateChanged(connector.processingState);
                    break;
                case 22:
                    Bundle recordingInfoData = m.peekData();
                    // Missing keys fall back to Bundle defaults: false, a null trigger, 0 percent
                    // and 0 duration.
                    boolean isRecording = recordingInfoData.getBoolean("is_recording", false);
                    RecordingTrigger trigger = (RecordingTrigger) recordingInfoData.getSerializable("recording_start_reason");
                    int diskUsagePercentage = recordingInfoData.getInt("disk_usage_percentage");
                    long duration = recordingInfoData.getLong("recording_loop_duration");
                    connector.recordingInfo = RecordingInfo.create(isRecording, trigger, diskUsagePercentage, duration);
                    AppLog.debug("ServiceConnector", "[handleMessage] MSG_RECORDING_INFO: " + connector.recordingInfo);
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onRecordingInfoChanged(connector.recordingInfo);
                    break;
                case 1032:
                    Bundle configData = m.peekData();
                    TrackerConfig config = TrackerConfig.builder()
                        .setTrackerInitializationUrl(configData.getString("tracker_initialization_url"))
                        .setRecognitionResultsUploadUrl(configData.getString("recognition_results_upload_url"))
                        .setRecognitionResultsUploadBatchSize(configData.getInt("recognition_results_upload_batch_size"))
                        .setTrackerUid(configData.getString("tracker_uid"))
                        .setPublishingGpsPositions(configData.getBoolean("is_publishing_gps_positions"))
                        .build();
                    // Listeners are notified only when the rebuilt config differs by equals, so an
                    // identical reply causes just the debug log. onTrackerConfigChanged carries no
                    // argument, so listeners read the new values through the getters.
                    if (!connector.trackerConfig.equals(config))
                    {
                        connector.trackerConfig = config;
                        for (ServiceListener listener : connector.stateListeners)
                            listener.onTrackerConfigChanged();
                    }
                    AppLog.debug("ServiceConnector", connector.trackerConfig.toString());
                    break;
                case 33:
                    Bundle buddle = m.peekData();
                    SpeedCamera speedCameraInfo = buddle.getParcelable("speed_camera_info");
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onSpeedCameraInfoChanged(speedCameraInfo);
                    break;
                case 15:
                    Bundle bundl = m.peekData();
                    OverlayData overlayData = (OverlayData) bundl.getSerializable("overlay_data");
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onOverlayDataChanged(overlayData);
                    break;
                case 1033:
                    Bundle bb = m.peekData();
                    boolean success = bb.getBoolean("publish_gps_positions_success");
                    for (ServiceListener listener : connector.stateListeners)
                        listener.onGpsPublishResult(success);
                    break;
            }
        }
    }

    private class CaptureServiceConnection implements ServiceConnection
    {
        private CaptureServiceConnection()
        {
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service)
        {
            // The registration message (code 2, client_id 2, with replyTo) is sent before the
            // queue is drained, so the service knows where to reply before any queued command
            // reaches it.
            serviceMessenger = new Messenger(service);
            Message message = Message.obtain(null, 2);
            message.getData().putInt("client_id", 2);
            message.replyTo = replyMessenger;
            sendMessage(message);
            // With serviceMessenger now set, sendMessage sends each dequeued message directly and
            // never re-queues it, so the loop ends.
            while (!pendingMessages.isEmpty())
                sendMessage(pendingMessages.remove());
        }

        @Override
        public void onServiceDisconnected(final ComponentName className)
        {
            // bound stays true, so commands sent after this point are queued until
            // onServiceConnected runs again.
            serviceMessenger = null;
        }
    }

    /**
     * Empty default bodies let a subclass override only the events it needs. All calls arrive from
     * IncomingHandler on its thread.
     */
    public static abstract class ServiceListener
    {
        public void onProcessingStateChanged(ProcessingState processingState)
        {
        }

        public void onStarted()
        {
        }

        public void onPaused()
        {
        }

        public void onError(int error, Bundle data)
        {
        }

        public void onRecordingStateChanged(boolean isRecording)
        {
        }

        public void onRecordingInfoChanged(RecordingInfo recordingInfo)
        {
        }

        public void onRecordingLoopRestarted()
        {
        }

        public void onLockedVideoChanged(boolean isLockedVideo)
        {
        }

        public void onTrackerConfigChanged()
        {
        }

        public void onFpsChanged(double fps)
        {
        }

        public void onCameraStateChanged(CameraState cameraState)
        {
        }

        public void onSpeedCameraInfoChanged(SpeedCamera speedCameraInfo)
        {
        }

        public void onServiceInfoChanged(ServiceInfo serviceInfo)
        {
        }

        public void onOverlayDataChanged(OverlayData overlayDataGps)
        {
        }

        public void onGpsPublishResult(boolean success)
        {
        }

        public void onSurfaceReset()
        {
        }
    }

    /**
     * Implementers must supply all four recognition and lane callbacks, unlike with
     * ServiceListener.
     */
    public interface ResultListener
    {
        void onLaneLeavingDirectionChanged(boolean isLeft);

        void onRecognitionResults(String[] strings);

        void onRecognitionCleared();

        void onAdasEnabledChanged(AdasState state);
    }
}
