/*
 * Drives video recording on the baby station for one parent station over RPC, and keeps a local
 * copy of the recording's state. startRecording sends a start request; a successful reply arms the
 * shared timer for the reported limit plus a margin and moves the state from PREPARING to STARTED.
 * stopRecording's reply and a finish message from the provider's event bus each stop the timer and
 * reset the state; the timer covers a finish message that never arrives. takeSnapshot is a
 * separate request that touches neither state nor timer. release undoes the event-bus registration
 * made in the constructor.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannel;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreviewCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreviewCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.PhotoActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * An object associated with one parent station, that starts and stops recording video on the baby station.
 */
public class ParentStationVideoRecorder implements ManualRelease {

    /**
     * Checked before each fine log, so the message string is only built when this level allows it.
     */
    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(WebRtcDirectChannel.class, logLevel.level);

    /**
     * Margin added to the baby station's recording limit before the timer fires, so a finish
     * message that arrives a little late still stops the timer first; 8 seconds is 8000 ms.
     */
    public static final long extraTimeoutMillis = TimeUnit.SECONDS.toMillis(8);

    /**
     * Single timer shared by start, stop and the finish handler; each stops it if running before
     * going on, so at most one timeout is pending.
     */
    public final SmartTimer timer = new SmartTimer("timer.videoRecording");
    public final WeakMainThreadListener<ParentStationVideoRecordingListener> listeners = new WeakMainThreadListener<>();

    /**
     * PREPARING from the start request until its reply, STARTED after a successful reply, STOPPED
     * otherwise; the finish handler ignores messages while STOPPED.
     */
    public ParentStationVideoRecordingState state = ParentStationVideoRecordingState.STOPPED;

    /**
     * Both are null unless STARTED: set together on a successful start reply and cleared together
     * by resetState. recordingStartTime is this device's clock when the reply is handled, not when
     * the baby station began.
     */
    public Long recordingLimit = null;
    public Long recordingStartTime = null;


    public OptionalValue<CommunicationProvider> provider;

    public ParentStationVideoRecorder(CommunicationProvider provider) {
        this.provider = new OptionalValue<>(provider);
        provider.getEventBus().register(this);
    }

    /**
     * Any pending timeout is dropped first, so a new start never leaves an earlier recording's
     * timer armed.
     */
    @ObjectiveCName("startRecording:")
    public final void startRecording(@Nonnull StartVideoRecordingCallback callback) {
        SmartTimer smartTimer = this.timer;
        if(smartTimer.isRunning())
        {
            smartTimer.stop();
        }


        state = ParentStationVideoRecordingState.PREPARING;

        AbstractRpcRequest<PbComm.StartVideoRecordingRPCRequest, CommonRpcResponses.StartVideoRecordingRpcResponse> request =
                new CommonRpcRequests.StartVideoRecordingRpcRequest();


        request.setCallback(new IRpcRequestCallback<CommonRpcResponses.StartVideoRecordingRpcResponse>() {
            @Override
            public void onResponse(CommonRpcResponses.StartVideoRecordingRpcResponse response) {
                if (logLevel.isLoggable()) logger.fine("StartVideoRecordingRpcResponse: " + response.getResult());

                switch (response.getResult()) {
                    case SUCCESS:
                        // The limit from the reply is added to a millisecond margin, so it is
                        // taken as milliseconds: a limit of 30000 schedules the timeout at 30000 +
                        // 8000 = 38000 ms.
                        final long recordingLimit = response.getPb().getRecordingLimit();

                        SmartTimer smartTimer = timer;
                        if (smartTimer.isRunning()) {
                            smartTimer.stop();
                        }


                        // No finish message within the limit: listeners are told the recording
                        // failed before resetState, so they still see the state from before the reset.
                        ParentStationRunnable task = new ParentStationRunnable(5, ParentStationVideoRecorder.this);
                        smartTimer.schedule(task, recordingLimit + extraTimeoutMillis, false);
                        smartTimer.start();

                        // These fields are set after the timer is armed and before the callback,
                        // so onProgress runs with the state STARTED and both fields filled.
                        recordingStartTime = System.currentTimeMillis();
                        ParentStationVideoRecorder.this.recordingLimit = recordingLimit;
                        state = ParentStationVideoRecordingState.STARTED;

                        callback.onProgress(recordingLimit);
                        break;
                    // For ALREADY_RUNNING and FAILURE the state is reset before the callback runs,
                    // so the callback sees STOPPED and null fields.
                    case ALREADY_RUNNING:
                        resetState();
                        callback.onError(StartVideoRecordingError.ALREADY_RUNNING);
                        break;
                    case FAILURE:
                        resetState();
                        callback.onError(StartVideoRecordingError.FAILED);
                }
            }

            @Override
            public void onError(RpcException e) {
                if (logLevel.isLoggable()) logger.fine("StartVideoRecordingRpcResponse: failed");

                // Unlike the reply cases, the callback runs before resetState here, so it still
                // sees PREPARING.
                callback.onError(StartVideoRecordingError.FAILED);
                resetState();
            }
        });
        provider.ifPresent(new ParentStationCallbackDispatcher(26, request));
    }

    @ObjectiveCName("stopRecording:")
    public final void stopRecording(@Nonnull final ActivityLogVideoPreviewCallback callback) {
        if(logLevel.isLoggable())
        {
            logger.fine("stopVideoRecordingWithCallback");
        }

        // The timer is stopped before the request is sent, but the state stays as it was until the
        // outcome arrives. SUCCESS and FAILURE replies and an RPC error all reset it.
        SmartTimer smartTimer = this.timer;
        if(smartTimer.isRunning())
        {
            smartTimer.stop();
        }



        AbstractRpcRequest<PbComm.StopVideoRecordingRPCRequest, CommonRpcResponses.StopVideoRecordingRpcResponse> request =
                new CommonRpcRequests.StopVideoRecordingRpcRequest();

        request.setCallback(new IRpcRequestCallback<CommonRpcResponses.StopVideoRecordingRpcResponse>() {
            @Override
            public void onResponse(CommonRpcResponses.StopVideoRecordingRpcResponse response) {
                if(logLevel.isLoggable())
                {
                    logger.fine("StopVideoRecordingRpcRequest " + response.getPb().getResult());
                }

                switch (response.getPb().getResult()) {
                    case SUCCESS:
                        resetState();

                        // The reply carries the finished video's event and thumbnail; toByteArray
                        // copies the thumbnail bytes into the preview.
                        PbComm.VideoPreview videoRecordingPreview = response.getPb().getVideo();
                        byte[] thumbnailData = videoRecordingPreview.getThumbnailData().toByteArray();
                        ActivityLogVideoPreview activityPreview = new ActivityLogVideoPreview(
                                new VideoActivityLogEventModel(videoRecordingPreview.getEvent()),
                                thumbnailData
                        );

                        callback.onSuccess(activityPreview);
                        break;
                    case FAILURE:
                        resetState();
                        callback.onError(new Exception("Video recording failed on Baby Station."));
                }
            }

            @Override
            public void onError(RpcException e) {
                if(logLevel.isLoggable())
                {
                    logger.fine("StopVideoRecordingRpcRequest failed");
                }

                resetState();

                callback.onError(e);
            }
        });

        provider.ifPresent(new ParentStationCallbackDispatcher(25, request));
    }

    /**
     * Runs apart from recording: it reads no state and leaves the timer alone. Any result other
     * than SUCCESS is reported as an error, and an RPC error is passed through unchanged.
     */
    public final void takeSnapshot(final @Nonnull ActivityLogVideoSnapshotPreviewCallback callback) {

        AbstractRpcRequest<PbComm.TakeVideoSnapshotRPCRequest, MonitorsRpcResponses.TakeVideoSnapshotRpcResponse> request =
                new MonitorsRpcRequests.TakeVideoSnapshotRpcRequest();

        request.setCallback(new IRpcRequestCallback<MonitorsRpcResponses.TakeVideoSnapshotRpcResponse>() {
            @Override
            public void onResponse(MonitorsRpcResponses.TakeVideoSnapshotRpcResponse response) {
                if (response.getPb().getResult() == PbComm.Result.SUCCESS) {
                    PbComm.ActivityLogVideoSnapshotPreview snapshot = response.getPb().getSnapshot();

                    callback.onSuccess(new ActivityLogVideoSnapshotPreview(
                            new PhotoActivityLogEventModel(snapshot.getEvent()),
                            snapshot.getData().toByteArray()
                    ));
                } else {
                    callback.onError(new Exception("Snapshot failed on Baby Station."));
                }
            }

            @Override
            public void onError(RpcException e) {
                callback.onError(e);
            }
        });

        provider.ifPresent(new ParentStationCallbackDispatcher(24, request));
    }

    /**
     * Clears the recording state only; it does not stop the timer, so callers that need the
     * timeout gone stop it themselves.
     */
    public final void resetState() {
        state = ParentStationVideoRecordingState.STOPPED;
        recordingStartTime = null;
        recordingLimit = null;
    }

    /**
     * Called by the provider's event bus for each finish message. The timer is stopped even when
     * the message is then ignored.
     */
    @Subscribe
    public void handleVideoRecordingDidFinishMessage(final MonitorsMessages.VideoRecordingDidFinishMessage message) {
        SmartTimer smartTimer = this.timer;
        if(smartTimer.isRunning())
        {
            smartTimer.stop();
        }



        // A message arriving when already STOPPED, for example after stopRecording's reply or as a
        // second copy, notifies nobody. A message during PREPARING is still handled.
        if(this.state == ParentStationVideoRecordingState.STOPPED)
        {
            return;
        }

       // State is reset before listeners are notified, so listeners see STOPPED.
       resetState();

        WeakMainThreadListener<ParentStationVideoRecordingListener> listener = this.listeners;
        // SUCCESS hands listeners a preview built the same way as in stopRecording; FAILURE and
        // INTERRUPTION share one notification that carries no preview.
        switch (message.getPb().getResult()) {
            case SUCCESS:
                PbComm.VideoPreview videoRecordingPreview = message.getPb().getVideo();

                ActivityLogVideoPreview activityPreview = new ActivityLogVideoPreview(
                        new VideoActivityLogEventModel(videoRecordingPreview.getEvent()),
                        videoRecordingPreview.getThumbnailData().toByteArray()
                );

                listener.notifyListeners(new ParentStationCallbackDispatcher(23, activityPreview));
                break;
            case FAILURE:
            case INTERRUPTION:
                listener.notifyListeners(new ListenerNotifier(17));
        }
    }

    @Override
    public final void release() {
        // Leaves the provider's event bus, stops the timer, drops the listeners and empties the
        // provider. Later start, stop and snapshot calls then send nothing.
        this.provider.ifPresent(p -> p.getEventBus().unregister(this));
        this.timer.release();
        this.listeners.release();

        this.provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
