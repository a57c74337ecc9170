package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.stations.RemoteVideoListener;
import com.eldalix.ttm.backend.app.tasks.stations.helpers.SupportedFeatures;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcDirectChannel;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.app.utils.OnceFutureTask;
import com.eldalix.ttm.backend.app.video.FpsCounter;
import com.eldalix.ttm.backend.app.video.VideoCondition;
import com.eldalix.ttm.backend.app.video.VideoConditionMeter;
import com.eldalix.ttm.backend.app.video.VideoConditionMeterListener;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import j$.util.Optional;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lambdas.CameraStateHandler;
import lambdas.SendRpcAction;
import lambdas.VideoActions;
import lambdas.VideoConditionNotification;

/**
 * Parent-side control of the remote video: start and stop state, the broadcasting flag, frame
 * counting for the condition meter, and tasks deferred until the direct connection is up.
 * release() must be called to unregister from the event bus and the direct channel.
 */
public class ParentStationVideo implements ManualRelease, RemoteVideoListener, DirectConnectionStateObserver {

    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ParentStationVideo.class, LOG_LEVEL.level);

    public final XmppDevice device;
    public final SupportedFeatures features;
    public final ParentStationVideoRecorder recorder;
    public final ParentStationCameraManager cameraManager;

    public boolean broadcasting = false;
    public boolean running = false;
    /**
     * True only after a stop with resetAfterFail; the start RPC callback drops its result while
     * this or released is set.
     */
    public boolean stopped = false;
    public boolean directConnection = false;
    public boolean released = false;

    public OptionalValue<CommunicationProvider> communicationProvider;
    public OptionalValue<WebRtcDirectChannel> directChannel;

    public final WeakMainThreadListener<ParentStationVideoListener> listeners = new WeakMainThreadListener<>();
    public final VideoConditionMeter conditionMeter = new VideoConditionMeter();
    public final ArrayList<WhenWebRtcReadyTask> postponedTasks = new ArrayList<>();

    public final SmartTimer freemiumTimer = new SmartTimer("videoFreemiumTimer");
    @Nonnull
    public Optional<Long> freemiumTimeout = Optional.empty();

    public StartVideoState startVideoState;

    public ParentStationVideo(
            CommunicationProvider communicationProvider,
            WebRtcDirectChannel directChannel,
            XmppDevice device,
            SupportedFeatures features) {

        this.communicationProvider = new OptionalValue<>(communicationProvider);
        this.directChannel = new OptionalValue<>(directChannel);

        this.device = device;
        this.features = features;

        this.recorder = new ParentStationVideoRecorder(communicationProvider);

        VideoConditionMeterListener conditionListener = new VideoConditionMeterListener() {
            @Override
            public void onVideoConditionChanged(VideoCondition videoCondition) {
                listeners.dispatch(new VideoConditionNotification(videoCondition, 0), false);
            }
        };
        // While the meter is dispatching, the new listener is parked in pendingListener instead of
        // replacing the one being called.
        SafeListener safeListener = this.conditionMeter.listener;
        if (safeListener.dispatching) {
            safeListener.pendingListener = conditionListener;
        } else {
            safeListener.listener = conditionListener;
        }

        this.cameraManager = new ParentStationCameraManager(
            communicationProvider,
            new CameraStateHandler(this));

        ((AbstractConnectedSession) communicationProvider).eventBus.register(this);
        this.directChannel.get().addRemoteVideoListener(this);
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
                postponedTask.restart();
            }
        }
    }

    /**
     * Limited only when the config flag is on and the current cloud account is not premium.
     */
    public final boolean isFreemiumLimited() {
        return TTMonitorApp.getInstance().monitorConfiguration.videoFreemiumLimitEnabled && !CloudAccount.isCurrentPremium();
    }

    /**
     * Will stop video
     * @param errorCallback Callback to be called, when RPC response is received
     * @param resetAfterFail When true, only local state is reset and no stop request is sent
     */
    public final void stopVideo(@Nullable final ErrorCallback errorCallback, final boolean resetAfterFail) {
        // Cancelled first, so a deferred start task cannot run after this stop.
        cancelPostponedTasks();

        communicationProvider.ifPresent(VideoActions.PREPARE_STOP_VIDEO);

        if (!running) {
            LOGGER.warning("Try stop video even when video is not running.");
        }

        stopped = resetAfterFail;
        running = false;
        conditionMeter.fpsCounter.stop();
        conditionMeter.condition = VideoCondition.OK;

        // Flashlight is reset to "nothing known" (intensity -1) and listeners are told, so no
        // stale flashlight state outlives the video.
        ParentStationVideoFlashlight flashlight = cameraManager.flashlight;
        flashlight.pending = false;
        flashlight.available = false;
        flashlight.enabled = false;
        flashlight.adjustable = false;
        flashlight.intensity = -1.0F;
        flashlight.notifyState();

        // The freemium timer and timeout are used only under the limit, so they are cleared only
        // then.
        if (isFreemiumLimited()) {
            if (freemiumTimer.isRunning()) {
                freemiumTimer.stop();
            }

            freemiumTimeout = Optional.empty();
        }

        if (broadcasting) {
            disableBroadcasting();
        }

        // Only a normal stop logs analytics and asks the other station to stop. errorCallback gets
        // null on success and the exception on failure, and nothing once released.
        if (!resetAfterFail) {
            AnalyticsEventLogger.getInstance().inbound.logEvent("feature_video_stopped", null);

            // Try to stop broadcasting
            RpcRequests.StopVideoBroadcastingRpcRequest request = new RpcRequests.StopVideoBroadcastingRpcRequest();
            request.setCallback(new IRpcRequestCallback() {
                @Override
                public void onFailure(RpcException e) {
                    if (!released) {
                        if (errorCallback != null) {
                            errorCallback.onError(e);
                        }
                    }
                }

                @Override
                public void onSuccess(AbstractRpcResponse o) {
                    if (!released) {
                        if (errorCallback != null) {
                            errorCallback.onError(null);
                        }
                    }
                }
            });

            communicationProvider.ifPresent(new SendRpcAction(request));
        }
    }

    @Override
    public void onVideoFrame(@Nonnull Object frame) {
        // The first frame is one of the two events that complete a start.
        if (startVideoState != null) {
            startVideoState.addEvent(StartVideoState.Event.RECEIVED_VIDEO_FRAME);
        }

        // Frames are counted only while running, under the counter's lock.
        if (running) {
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
     * Called when the other station stops video broadcasting
     */
    @Subscribe
    public void handleStopVideoBroadcastingMessage(Messages.StopVideoBroadcastingMessage event) {
        // Runs whether or not this side was broadcasting; disableBroadcasting then only logs.
        communicationProvider.ifPresent(VideoActions.ON_BROADCASTING_STOPPED);
        disableBroadcasting();

        // Notify that video is stopped
        listeners.dispatch(VideoActions.NOTIFY_VIDEO_STOPPED, false);

        AnalyticsEventLogger.getInstance().inbound.logEvent("feature_face_stopped_bs", null);
    }

    /**
     * Safe to call repeatedly; only the first call after enabling touches the direct channel.
     */
    public final void disableBroadcasting() {
        if (broadcasting) {
            LOGGER.fine("Broadcasting disabled...");
            directChannel.ifPresent(VideoActions.DISABLE_BROADCASTING);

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

    @Override
    public void release() {
        LOGGER.info("Video release");
        // Set first so that RPC callbacks still in flight ignore their results.
        released = true;
        directChannel.get().removeRemoteVideoListener(this);
        communicationProvider.get().getEventBus().unregister(this);

        cancelPostponedTasks();

        listeners.release();
        conditionMeter.release();

        // Swapped for empty values so later ifPresent calls do nothing.
        directChannel = (OptionalValue<WebRtcDirectChannel>) OptionalValue.EMPTY;
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;

        recorder.release();
        freemiumTimer.release();
        cameraManager.release();
    }

    public static class WhenWebRtcReadyTask extends OnceFutureTask implements DirectConnectionStateObserver {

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
                        callback.call();
                    }
                }
            }
        }
    }

    public static class VideoErrorException extends Exception {
    }
}
