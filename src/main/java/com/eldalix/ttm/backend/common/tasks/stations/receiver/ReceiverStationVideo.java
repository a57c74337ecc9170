package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;
import com.eldalix.ttm.backend.common.networking.video.RemoteVideoListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannel;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.common.tasks.stations.SupportedFeatures;
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.utils.OnceFutureTask;
import com.eldalix.ttm.backend.common.video.FpsCounter;
import com.eldalix.ttm.backend.common.video.VideoCondition;
import com.eldalix.ttm.backend.common.video.VideoConditionMeter;
import com.eldalix.ttm.backend.common.video.VideoConditionMeterListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Receiver-side control of the remote video: start and stop state, the broadcasting flag, frame
 * counting for the condition meter, and tasks deferred until the direct connection is up.
 * release() must be called to unregister from the event bus and the direct channel.
 */
public abstract class ReceiverStationVideo<L extends ReceiverVideoListener> implements ManualRelease, RemoteVideoListener, DirectConnectionStateObserver {

    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ReceiverStationVideo.class, LOG_LEVEL.level);

    public final XmppDevice device;
    public final SupportedFeatures features;
    public final ReceiverStationCameraManager cameraManager;

    public boolean broadcasting = false;
    public ReceiverVideoState state = ReceiverVideoState.STOPPED;
    /**
     * True only after a stop that sends no stop request; the start RPC callback drops its result
     * while this or released is set.
     */
    public boolean stopped = false;
    public boolean directConnection = false;
    public boolean released = false;

    public OptionalValue<CommunicationProvider> communicationProvider;
    public OptionalValue<WebRtcDirectChannel> directChannel;

    public final MainThreadMulticastListener<L> listeners = new MainThreadMulticastListener<>();
    public final VideoConditionMeter conditionMeter = new VideoConditionMeter();
    public final ArrayList<WhenWebRtcReadyTask> postponedTasks = new ArrayList<>();

    public StartVideoState startVideoState;

    public ReceiverStationVideo(
            CommunicationProvider communicationProvider,
            WebRtcDirectChannel directChannel,
            XmppDevice device,
            SupportedFeatures features) {

        this.communicationProvider = new OptionalValue<>(communicationProvider);
        this.directChannel = new OptionalValue<>(directChannel);

        this.device = device;
        this.features = features;

        VideoConditionMeterListener conditionListener = new VideoConditionMeterListener() {
            @Override
            public void onVideoConditionChanged(VideoCondition videoCondition) {
                listeners.notifyListeners(l -> l.videoConditionDidChange(videoCondition));
            }
        };
        this.conditionMeter.listeners.addListener(conditionListener);

        this.cameraManager = new ReceiverStationCameraManager(
            communicationProvider,
            flashlightState -> listeners.notifyListeners(l -> l.onFlashlightStateChanged(flashlightState)));

        communicationProvider.getEventBus().register(this);
        this.directChannel.get().addRemoteVideoListener(this);
    }

    /**
     * Quality the direct channel sends with while this station broadcasts its own video.
     */
    public abstract WebRtcVideoQuality getVideoQuality();

    public abstract void startFreemiumTimer();

    public abstract void stopFreemiumTimer();

    @Nonnull
    public ReceiverVideoState getVideoState() {
        return state;
    }

    /** getVideoState under the name the video preview reads. */
    @Nonnull
    public ReceiverVideoState getState() {
        return state;
    }

    public final void setState(@Nonnull ReceiverVideoState newState) {
        if (state != newState) {
            state = newState;
            listeners.notifyListeners(l -> l.onVideoStateChanged(newState));
        }
    }

    /**
     * Runs the task at once if the direct connection is up. Otherwise it queues the task with a
     * 9000 ms delay, and onConnectionChanged(true) runs every queued task early and empties the
     * queue.
     */
    public final void runWhenVideoReady(Runnable task) {
        // Check if already has direct connection

        if (directConnection) {
            LOGGER.info("Has direct connection, video NOW!");
            task.run();
        } else {
            // Otherwise, will have connection later

            synchronized (postponedTasks) {
                WhenWebRtcReadyTask postponedTask = new WhenWebRtcReadyTask(
                    task,
                    9000L,
                    "video-task");

                LOGGER.info("No WebRTC, delayed start of video related task " + postponedTask.toString());
                postponedTasks.add(postponedTask);
                postponedTask.resetDelay();
            }
        }
    }

    /**
     * Asks the other station to broadcast its video. The start completes when both a frame and the
     * start response have arrived; a failed start tells the listeners and stops the video.
     */
    public final void start() {
        stopped = false;
        setState(ReceiverVideoState.STARTING);
        startVideoState = new StartVideoState(() -> {
            setState(ReceiverVideoState.RUNNING);
            conditionMeter.fpsCounter.timer.start();
            startFreemiumTimer();
            listeners.notifyListeners(ReceiverVideoListener::onVideoReady);
        });

        CommonRpcRequests.StartVideoBroadcastingRpcRequest request = new CommonRpcRequests.StartVideoBroadcastingRpcRequest();
        request.setCallback(new IRpcRequestCallback<CommonRpcResponses.StartVideoBroadcastingRpcResponse>() {
            @Override
            public void onError(RpcException e) {
                // Cleared even when the result is dropped, so a late frame cannot complete this start.
                startVideoState = null;

                if (released || stopped) {
                    return;
                }

                LOGGER.severe("Start video RPC failed..." + e);
                onStartFailed(StartVideoError.FAILED);
            }

            @Override
            public void onResponse(CommonRpcResponses.StartVideoBroadcastingRpcResponse r) {
                LOGGER.info("Start video request finished... - released " + released);

                if (released || stopped) {
                    return;
                }

                // Cases follow the result enum's declaration order: 0 applies the camera state and marks the
                // response, and the start still waits for a frame. 1 reports the camera as unavailable. Other
                // results are ignored.
                switch (r.getResult().ordinal()) {
                    case 0:
                        cameraManager.handleCameraAndFlashlightState(r.getCameraAndFlashlightState());

                        if (startVideoState != null) {
                            startVideoState.addEvent(StartVideoState.Event.RECEIVED_RESPONSE);
                        }
                        break;
                    case 1:
                        onStartFailed(StartVideoError.CAMERA_NOT_AVAILABLE);
                        break;
                }
            }
        });

        runWhenVideoReady(() -> communicationProvider.ifPresent(provider -> provider.sendRpcRequest(request)));
    }

    public final void onStartFailed(@Nonnull StartVideoError error) {
        setState(ReceiverVideoState.STOPPED);
        listeners.notifyListeners(l -> l.onVideoStartError(error));
    }

    /**
     * Starts a paused video again.
     */
    public final void resumeVideo() {
        if (state == ReceiverVideoState.PAUSED) {
            start();
        }
    }

    /**
     * Will stop video
     * @param pause When true, the video ends PAUSED (resumeVideo starts it again), else STOPPED
     * @param sendRequest When false, only local state is reset and no stop request is sent
     */
    public final void stopVideo(final boolean pause, final boolean sendRequest) {
        // Cancelled first, so a deferred start task cannot run after this stop.
        cancelPostponedTasks();

        if (state != ReceiverVideoState.RUNNING) {
            LOGGER.warning("Try stop video even when video is not running.");
        }

        stopped = !sendRequest;
        setState(pause ? ReceiverVideoState.PAUSED : ReceiverVideoState.STOPPED);
        conditionMeter.fpsCounter.stop();
        conditionMeter.condition = VideoCondition.OK;

        // Flashlight is reset to "nothing known" (intensity -1) and listeners are told, so no
        // stale flashlight state outlives the video.
        ReceiverStationVideoFlashlight flashlight = cameraManager.flashlight;
        flashlight.pending = false;
        flashlight.available = false;
        flashlight.enabled = false;
        flashlight.adjustable = false;
        flashlight.intensity = -1.0F;
        flashlight.notifyState();

        stopFreemiumTimer();

        if (!pause) {
            listeners.notifyListeners(ReceiverVideoListener::videoDidStop);
        }

        // Only a stop with a request logs analytics and asks the other station to stop.
        if (sendRequest) {
            AnalyticsEventLogger.getInstance().logEvent("feature_video_stopped");

            // Try to stop broadcasting
            CommonRpcRequests.StopVideoBroadcastingRpcRequest request = new CommonRpcRequests.StopVideoBroadcastingRpcRequest();
            request.setCallback(new IRpcRequestCallback<CommonRpcResponses.EmptyRpcResponse>() {
                @Override
                public void onError(RpcException e) {
                    LOGGER.warning("Stop video RPC failed " + e);
                }

                @Override
                public void onResponse(CommonRpcResponses.EmptyRpcResponse o) {
                }
            });

            communicationProvider.ifPresent(provider -> provider.sendRpcRequest(request));
        }
    }

    /**
     * Asks the other station to receive this station's video; on success the direct channel
     * starts sending. callback may be null and is checked on every path.
     */
    public final void beginVideoBroadcasting(@Nullable final StartVideoBroadcastingCallback callback) {
        CommonRpcRequests.StartVideoReceivingRpcRequest request = new CommonRpcRequests.StartVideoReceivingRpcRequest();
        request.setCallback(new IRpcRequestCallback<CommonRpcResponses.StartVideoReceivingRpcResponse>() {
            @Override
            public void onError(RpcException e) {
                if (callback != null) {
                    callback.onBroadcastingFailed(StartVideoBroadcastingError.FAILED);
                }
            }

            @Override
            public void onResponse(CommonRpcResponses.StartVideoReceivingRpcResponse r) {
                // Cases follow the result enum's order: 0 success, 1 already running. Any other result returns
                // without telling the callback.
                switch (r.getResult().ordinal()) {
                    case 0: {
                        // Broadcasting is switched on only once. onProgress still reports the preview aspect ratio
                        // if it was already on.
                        if (!broadcasting) {
                            directChannel.ifPresent(channel -> channel.startVideoBroadcasting(getVideoQuality()));
                            broadcasting = true;
                        }
                        else {
                            LOGGER.info("Try enableVideoBroadcasting when video is running. Do nothing.");
                        }

                        if (callback != null) {
                            callback.onProgress(r.getPreviewAspectRatio());
                        }
                        break;
                    }
                    case 1: {
                        if (callback != null) {
                            callback.onBroadcastingFailed(StartVideoBroadcastingError.ALREADY_RUNNING);
                        }
                        break;
                    }
                    default: {
                        return;
                    }
                }
            }
        });
        communicationProvider.ifPresent(provider -> provider.sendRpcRequest(request));
    }

    /**
     * Stops broadcasting this station's video and asks the other station to stop receiving it.
     * ErrorCallback convention: null on success, the exception on failure; a null callback is skipped.
     */
    public final void stop(@Nullable final ErrorCallback callback) {
        disableBroadcasting();

        CommonRpcRequests.StopVideoReceivingRpcRequest request = new CommonRpcRequests.StopVideoReceivingRpcRequest();
        request.setCallback(new IRpcRequestCallback<CommonRpcResponses.EmptyRpcResponse>() {
            @Override
            public void onError(RpcException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(CommonRpcResponses.EmptyRpcResponse r) {
                if (callback != null) {
                    callback.onError(null);
                }
            }
        });
        communicationProvider.ifPresent(provider -> provider.sendRpcRequest(request));
    }

    public final boolean isSendingVideo() {
        return broadcasting;
    }

    @Override
    public void onVideoFrame(@Nonnull Object frame) {
        // The first frame is one of the two events that complete a start.
        if (startVideoState != null) {
            startVideoState.addEvent(StartVideoState.Event.RECEIVED_VIDEO_FRAME);
        }

        // Frames are counted only while running, under the counter's lock.
        if (state == ReceiverVideoState.RUNNING) {
            FpsCounter fpsCounter = conditionMeter.fpsCounter;
            synchronized (fpsCounter.lock) {
                fpsCounter.frameCount++;
            }
        }
    }

    /**
     * Cancels all timers/tasks waiting for something
     */
    public final void cancelPostponedTasks() {
        // Releasing a task cancels its timer. Dropping startVideoState means a pending start never
        // reaches its callback.
        synchronized (postponedTasks) {
            for (WhenWebRtcReadyTask postponedTask : postponedTasks) {
                // Cancelling alarm
                postponedTask.release();
            }
        }
        startVideoState = null;
        postponedTasks.clear();
    }

    /**
     * Safe to call repeatedly; only the first call after enabling touches the direct channel.
     */
    public final void disableBroadcasting() {
        if (broadcasting) {
            LOGGER.fine("Broadcasting disabled...");
            directChannel.ifPresent(WebRtcDirectChannel::stopVideoBroadcasting);

            broadcasting = false;
        } else {
            LOGGER.info("Try disableVideoBroadcasting even when video is not broadcasting. Do nothing.");
        }
    }

    /**
     * Called when the direct connection state changes
     *
     * @param state New state
     */
    @Override
    public void onConnectionChanged(boolean state) {
        if (LOG_LEVEL.isVerbose()) {
            LOGGER.fine("Direct connection enabled: " + state);
        }
        // Set before the queued tasks run, so a task that calls runWhenVideoReady runs at once
        // instead of queuing again.
        directConnection = state;

        if (state) {
            // Run all pending connection related tasks
            synchronized (postponedTasks) {
                // Tasks run while holding the postponedTasks lock.
                for (WhenWebRtcReadyTask webRtcRelatedTimer : postponedTasks) {
                    LOGGER.info("WebRtc connected, can start video (delayed start)");
                    webRtcRelatedTimer.runNow();
                }
                postponedTasks.clear();
            }
        }
    }

    public final void onWebRtcConnectionChanged(boolean isConnected) {
        onConnectionChanged(isConnected);
    }

    @Override
    public void release() {
        LOGGER.info("Video release");
        // Set first so that RPC callbacks still in flight ignore their results.
        released = true;
        directChannel.get().remoteVideoListeners.removeListener(this);
        communicationProvider.get().getEventBus().unregister(this);

        cancelPostponedTasks();

        listeners.release();
        // the meter's one listener is this video's own, added when it was made
        conditionMeter.listeners.listeners.clear();
        conditionMeter.release();

        // Swapped for empty values so later ifPresent calls do nothing.
        directChannel = (OptionalValue<WebRtcDirectChannel>) OptionalValue.EMPTY;
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;

        cameraManager.release();
    }

    public static class WhenWebRtcReadyTask extends OnceFutureTask {

        public WhenWebRtcReadyTask(Runnable task, long delay, String id) {
            super(task, delay, id);
        }
    }

    /**
     * Start completes when both a frame and the start response have arrived, in either order. The
     * callback fires exactly once, and repeated events are ignored.
     */
    public static class StartVideoState {

        public enum Event {
            RECEIVED_VIDEO_FRAME,
            RECEIVED_RESPONSE,
        }

        public final Set<Event> receivedEvents = new HashSet<>();
        public boolean ready = false;

        public final SimpleCallback callback;

        public StartVideoState(SimpleCallback callback) {
            this.callback = callback;
        }

        public void addEvent(Event e) {
            if (!receivedEvents.contains(e)) {
                receivedEvents.add(e);

                if (!ready) {
                    if (
                        receivedEvents.contains(Event.RECEIVED_VIDEO_FRAME)
                        && receivedEvents.contains(Event.RECEIVED_RESPONSE)
                    ) {
                        ready = true;
                        callback.onDone();
                    }
                }
            }
        }
    }

    public static class VideoErrorException extends Exception {
    }
}
