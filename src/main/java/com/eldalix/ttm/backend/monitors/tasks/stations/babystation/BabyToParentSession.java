/*
 * Runs the baby station's side of a connection to one parent station. It keeps the parent's last
 * reported state (monitoring mode, network type, video quality settings) and reacts when the mode
 * changes: the background modes stop video, and offline mode also ends listening and the activity
 * log and closes the WebRTC connection. Requests and messages from the parent arrive through the
 * event bus at the @Subscribe handlers. Each request is answered through request.response, often
 * later from a camera, recorder or cloud callback. The constructor applies the initial parent
 * state, then starts pinging and wires up the audio and notification listeners; release tears
 * these down.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.SimpleAudioDataOutput;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogFile;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreviewCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreviewCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogVideoEvent;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.StopVideoRecordingCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.StartVideoEventCallback;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.monitors.tasks.commands.BabyStationCommandPlayer;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.common.tasks.stations.SupportedFeatures;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.common.tasks.stations.sender.SenderToReceiverSession;
import com.eldalix.ttm.backend.common.tasks.p2p.PingableService;
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.monitors.MonitorsConstants;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.eldalix.ttm.backend.monitors.types.Sex;
import com.eldalix.ttm.backend.common.video.PhotoAssetCallback;
import com.eldalix.ttm.backend.common.video.VideoRecorder;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;
import pb.PbPushNotifications;

/**
 * Public fields are read by the station as well. For example, the station scans all sessions'
 * videoReceiving flags so that only one parent's video is shown at a time.
 */
public class BabyToParentSession extends SenderToReceiverSession<BabyStation> {
    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(BabyToParentSession.class, logLevel.level);


    /**
     * Set by the start and stop listening requests and cleared by offline background mode. Each
     * change is followed by station.updateVoiceCancellation so the station sees the new value.
     */
    public boolean listeningMode = false;
    /**
     * Set after the start activity log request is answered. Cleared by the stop request or by
     * offline background mode.
     */
    public boolean activityLogActive = false;

    /**
     * True while this parent's video is being received. handleStartVideoReceivingRpc allows at
     * most one session across the station to have it set.
     */
    public boolean videoReceiving = false;
    /**
     * True after a BACKGROUND_OFFLINE or BACKGROUND_ONLINE mode and false after FOREGROUND. Push
     * notifications for sleeping and awake are sent only while it is true.
     */
    public boolean backgroundMode = false;

    @Nonnull
    public RemoteParentStationState remoteStationState;
    /**
     * Fed the parent's network type and quality settings on every state update. Its currentQuality
     * is used when broadcasting starts.
     */
    public final VideoQualityManager videoQualityManager;
    public final SimpleAudioDataOutput audioOutput;

    /**
     * Told through setActive whether the data channels are open. Its listener, set in the
     * constructor, delivers the compressed audio to this parent.
     */
    public final CompressedAudioBuffersForPacket compressedBuffers = new CompressedAudioBuffersForPacket();
    /**
     * When background mode begins, its state machine is seeded from the microphone's voice state.
     */
    public final NotificationsEventsGenerator notificationsGenerator = new NotificationsEventsGenerator();
    public final BabyStationCommandPlayer commandPlayer;

    /**
     * True only after a recording started by this session's request has succeeded. Cleared by
     * stopVideoRecording or by the stop callbacks in handleStopRecordingRpc.
     */
    public boolean recordingActive = false;

    /**
     * The parent's jid, under the name the station uses.
     */
    public final Jid jid;

    /**
     * Restarts the pings when a known parent starts monitoring again.
     */
    public final Heartbeat heartbeat = () -> {
        // Does nothing unless the ping service is running. Otherwise it resets the ping state to
        // OK and restarts its timers, so earlier missed pings do not count against the parent.
        if (pingableService.running.get()) {
            pingableService.pingState = PingableService.PingState.OK;
            pingableService.restartTimers();
        }
    };

    /**
     * A single-method interface, so that heartbeat can be written as a lambda.
     */
    public interface Heartbeat {
        void restart();
    }

    public BabyToParentSession(BabyStation babyStation, Jid jid, PbComm.DataBuildInformation buildInformation, List<PbComm.SupportedFeaturesType> protocols, PbComm.ParentStationState parentStationState) {
        super(babyStation, jid, buildInformation, protocols);
        this.jid = jid;
        new ActivityLogEventDao();

        if (logLevel.isEnabled()) {
            logger.fine("Connected PS: " + jid);
        }

        // Must be assigned before updateParentState runs, because that method reads the previous
        // mode from this field.
        remoteStationState = new RemoteParentStationState(parentStationState);
        // Built from the initial state. Its network type and settings are then set again by
        // updateParentState just below.
        videoQualityManager = new VideoQualityManager(new BabyStationQualityCheck(babyStation), new WebRtcQualityListener(webRtcChannel), remoteStationState.state);
        // The state passed here is the one remoteStationState was just built from, so no mode
        // change is detected there; the initial mode is applied directly afterwards.
        updateParentState(parentStationState);
        onMonitoringModeChanged(remoteStationState.state.getMonitoringMode());

        // The audio output is keyed by the resource part of the parent's jid.
        audioOutput = new SimpleAudioDataOutput(jid.getResource());
        commandPlayer = new BabyStationCommandPlayer(this);

        // The service is stored in the inherited field before it starts, so the heartbeat and
        // setActive always find it.
        PingableService service = new PingableService(this);
        pingableService = service;
        // Pings are started only once per service
        if (service.running.compareAndSet(false, true)) {
            // The start time is stored in milliseconds since the epoch.
            service.startTime = new Date().getTime();
            service.schedule(service.pingMode);
            service.pingTimer.start();
        }

        // Compressed audio goes to the parent as audio packets; the header is marked as such.
        compressedBuffers.listener = new BabyStationAudioChannelCallback(this, 4);

        // Both callbacks log every time but send a push notification only while backgroundMode is
        // set. A foreground parent gets nothing from here.
        NotificationsEventsGenerator.Lisnener lisnener = new NotificationsEventsGenerator.Lisnener() {
            @Override
            public void onStateChanged() {
                if(logLevel.isEnabled()) {
                    logger.fine("Sending sleeping notification!");
                }
                if(backgroundMode) {
                    BabyStation station = BabyToParentSession.this.station;
                    String monitoringId = station.monitoringId;
                    BaseDbAvatar avatar = station.localSettings.findAvatar();
                    Sex avatarSex = avatar != null ? avatar.getSex() : null;
                    BaseDbAvatar nameAvatar = station.localSettings.findAvatar();
                    String avatarName = nameAvatar != null ? nameAvatar.getName() : null;
                    // ImmutableMap.of rejects null keys and values, so the nullable avatar fields
                    // are wrapped in Optional. A null monitoringId would throw a
                    // NullPointerException here.
                    ImmutableMap<String, Object> data = ImmutableMap.of(
                            "monitoringId", monitoringId,
                            "avatarName", Optional.fromNullable(avatarName),
                            "avatarSex", Optional.fromNullable(avatarSex));
                    // The same data map feeds both the APS payload and the JSON payload. Both
                    // notifications share the "awake_sleeping" third argument.
                    PbPushNotifications.PushNotification notification = InMonitoringPushNotifications.buildPushNotification(
                            InMonitoringPushNotifications.buildApsPayload("sleeping", "SLEEPING", true, data, null),
                            InMonitoringPushNotifications.buildJsonPayload("sleeping", data),
                            "awake_sleeping");
                    // The notification goes to the parent's jid held by the superclass.
                    InMonitoringPushNotifications.sendPushNotification(BabyToParentSession.this.remoteJid, notification);
                }
            }

            @Override
            public void onThumbnailUrls(@Nullable String thumbnailUrl, @Nullable String eventUrl) {
                if(logLevel.isEnabled()) {
                    logger.fine("Sending awake notification!");
                }
                if(backgroundMode) {
                    BabyStation station = BabyToParentSession.this.station;
                    String monitoringId = station.monitoringId;
                    BaseDbAvatar avatar = station.localSettings.findAvatar();
                    Sex avatarSex = avatar != null ? avatar.getSex() : null;
                    BaseDbAvatar nameAvatar = station.localSettings.findAvatar();
                    String avatarName = nameAvatar != null ? nameAvatar.getName() : null;
                    // Same payload as the sleeping notification plus the event's audio URL and
                    // image URL, which may be null.
                    ImmutableMap<String, Object> data = ImmutableMap.of(
                            "monitoringId", monitoringId,
                            "avatarName", Optional.fromNullable(avatarName),
                            "avatarSex", Optional.fromNullable(avatarSex),
                            "audioUrl", Optional.fromNullable(eventUrl),
                            "imageUrl", Optional.fromNullable(thumbnailUrl));
                    PbPushNotifications.PushNotification notification = InMonitoringPushNotifications.buildPushNotification(
                            InMonitoringPushNotifications.buildApsPayload("awake", "AWAKE", true, data, null),
                            InMonitoringPushNotifications.buildJsonPayload("awake", data),
                            "awake_sleeping");
                    InMonitoringPushNotifications.sendPushNotification(BabyToParentSession.this.remoteJid, notification);
                }
            }
        };
        // The generator holds one listener at a time, so a later setListener would replace this
        // one.
        notificationsGenerator.listeners.setListener(lisnener);
    }

    @Override
    @Nonnull
    public HashMap<String, String> getDebugState() {
        // Adds one entry to the superclass map. For example, an instance with hash 12345 in
        // foreground mode adds "BabyToParentSession#12345.remoteStationState" mapped to
        // "FOREGROUND".
        HashMap<String, String> d = super.getDebugState();
        d.put(getClass().getSimpleName() + "#" + hashCode() + ".remoteStationState", remoteStationState.state.getMonitoringMode().name());
        return d;
    }

    /**
     * The parent starts the WebRTC connection; this side listens for it.
     */
    @Override
    public void onAttached() {
        webRtcChannel.listenForConnection();
    }

    @Override
    public void onRestartWebRtc() {
        // A WebRTC restart is handled the same way as attaching: this side waits for the parent to
        // connect again.
        webRtcChannel.listenForConnection();
    }

    @Override
    public void onDetached() {
        // Stops the pings when detached. release stops them again and then releases the service.
        pingableService.stopPinging();
    }

    @Override
    public void onConnectionChanged(boolean hasCloudChannel) {
    }

    @Override
    public void onDataChannelsChanged(boolean opened) {
        // Open data channels mean an active parent: fast pings and live audio. Closing them also
        // ends video receiving.
        setActive(opened);
    }

    /**
     * Photos and videos of the activity log go only to parents that can show them.
     */
    public final PeerInfo getPeerInfo() {
        // A new PeerInfo is built on each call from the current supported features.
        return new PeerInfo(supportedFeatures);
    }

    public static final class PeerInfo {
        public final SupportedFeatures features;

        public PeerInfo(SupportedFeatures features) {
            this.features = features;
        }

        /**
         * True if the parent supports either video recording or video snapshots.
         */
        public boolean supportsMedia() {
            return features.supports(PbComm.SupportedFeaturesType.VIDEO_RECORDING) || features.supports(PbComm.SupportedFeaturesType.VIDEO_SNAPSHOT);
        }
    }

    /**
     * Sets the parent's monitoring mode as a mode change request does.
     */
    public final void setMonitoringMode(PbComm.MonitoringModeType type) {
        // Copies the current parent state and changes only the mode. Unlike updateParentState,
        // onMonitoringModeChanged runs even when the mode is the same as before.
        remoteStationState = new RemoteParentStationState(remoteStationState.state.toBuilder().setMonitoringMode(type).build());
        onMonitoringModeChanged(type);
    }


    @Subscribe
    private void handleFromPSSyncRequest(final MonitorsRpcRequests.SyncFromPSRpcRequest request) {
        BabyStationState bsSyncState = station.buildStateMessage();
        logger.info("sync request: " + request);

        PbComm.ParentStationState parentStationState = request.getPb().getParentStationState();
        updateParentState(parentStationState);

        PbComm.DataRemoteSettings remoteSettings = station.localSettings.buildSettingsMessage();
        bsSyncState.builder.setRemoteSettings(remoteSettings);

        PbComm.BatteryStatus batteryStatus = station.batteryMonitor.status.toProto();
        bsSyncState.builder.setBatteryStatus(batteryStatus);

        if (station.lullabyPlayer != null) {
            // Update Lullaby State
            PbComm.LullabyPlayerState playerState = station.lullabyPlayer.getState();
            bsSyncState.builder.setLullabyPlayerState(playerState);
        }

        if (webRtcChannel.videoBroadcasting) {
            PbComm.CameraAndFlashlightState state = station.cameraAndDisplay.buildCameraAndFlashlightState();
            bsSyncState.builder.setCameraAndFlashlightState(state);
        }


        request.response(new MonitorsRpcResponses.SyncFromBSRpcResponse(bsSyncState));
    }

    public void setActive(boolean positive) {
        // Open channels switch pinging to FAST and closed ones to SLOW.
        pingableService.setPingMode(
                positive ? PingableService.PingMode.FAST : PingableService.PingMode.SLOW
        );

        compressedBuffers.onConnectionChanged(positive);

        if (!positive) {
            this.stopVideoReceiving();
        }
    }

    /**
     * Example: BACKGROUND_OFFLINE sets backgroundMode, seeds the notifications state and marks the
     * connection OFFLINE. It clears listening (updating voice cancellation) and the activity log,
     * stops any broadcast and always closes the connection. BACKGROUND_ONLINE only stops a running
     * broadcast and keeps the connection. FOREGROUND clears backgroundMode, and any other mode
     * changes nothing.
     */
    public void onMonitoringModeChanged(PbComm.MonitoringModeType requestedType) {
        if (requestedType == PbComm.MonitoringModeType.BACKGROUND_OFFLINE || requestedType == PbComm.MonitoringModeType.BACKGROUND_ONLINE) {
            logger.info("Start background mode RPC for " + remoteJid + ", type: " +requestedType);
            backgroundMode = true;
            VoiceState voiceState = station.micMonitor.voiceState;
            // A SILENT voice seeds the state LOW and a NOISY one HIGH. Any other voice state
            // leaves the state machine unchanged.
            if (voiceState == VoiceState.SILENT) {
                notificationsGenerator.stateMachine.state = EventState.LOW;
            } else if (voiceState == VoiceState.NOISY) {
                notificationsGenerator.stateMachine.state = EventState.HIGH;
            }

            if (requestedType == PbComm.MonitoringModeType.BACKGROUND_OFFLINE) {
                connectionState = AbstractConnectedSession.ConnectionState.OFFLINE;

                if(listeningMode) {
                    listeningMode = false;
                    station.updateVoiceCancellation();
                }

                if(activityLogActive) {
                    activityLogActive = false;
                }

                if (webRtcChannel.videoBroadcasting) stopVideo();
                // Closed whether or not video was running, because an offline parent keeps no
                // WebRTC connection.
                webRtcChannel.closeConnection();

            } else if ((requestedType == PbComm.MonitoringModeType.BACKGROUND_ONLINE) && webRtcChannel.videoBroadcasting) {
                stopVideo();
            }

        } else if (requestedType == PbComm.MonitoringModeType.FOREGROUND) {
            logger.info("Stopped background mode for " + this.remoteJid);
            backgroundMode = false;
        }
    }

    public final void stopVideoReceiving() {
        // Does nothing if no video is being received, so repeated calls are harmless.
        if(videoReceiving) {
            // The parent's video no longer keeps the screen lit, so the dim countdown may start
            // again.
            PlatformThreading.runOnMainThread(station.cameraAndDisplay::restartScreenDimmingIfNeeded);

            videoReceiving = false;
        }
    }

    public final void stopVideo() {
        if(logLevel.isEnabled()) {
            logger.fine("Stop video...");
        }
        // Receiving is stopped first, then broadcasting if it is running. Screen dimming is
        // recomputed in every case.
        stopVideoReceiving();
        if (webRtcChannel.videoBroadcasting) webRtcChannel.stopVideoBroadcasting();
        station.cameraAndDisplay.updateScreenDimming();
    }

    public final void stopVideoRecording() {
        // Only a recording started by this session is stopped. The step callback carries no stop
        // callback, so no reply is sent, and the flag is cleared without waiting for the stop to
        // finish.
        if (recordingActive) {
            BabyStation babyStation = this.station;
            babyStation.activeSession.stopVideoRecording(null, new BabyStationStepCallback(0, null));
            recordingActive = false;
        }
    }

    public final void updateParentState(final PbComm.ParentStationState newState) {
        // The previous mode is read before the state is replaced, so a change can be detected.
        // Example: FOREGROUND then BACKGROUND_ONLINE runs onMonitoringModeChanged, while a second
        // BACKGROUND_ONLINE update only refreshes the video quality.
        PbComm.MonitoringModeType previousMode = remoteStationState.state.getMonitoringMode();
        remoteStationState = new RemoteParentStationState(newState);
        PbComm.ParentStationState parentState = remoteStationState.state;
        videoQualityManager.networkType = parentState.getNetworkType();
        videoQualityManager.settings = parentState.getVideoQualitySettings();
        // Recomputes the quality from the network type and settings just set.
        videoQualityManager.updateQuality();

        if(!remoteStationState.state.getMonitoringMode().equals(previousMode)) {
            this.onMonitoringModeChanged(remoteStationState.state.getMonitoringMode());
        }
    }

    /*********************************
        START / STOP LOGGER ACTIONS *
     *********************************/
    @Subscribe
    public void handleStartActivityLog(final MonitorsRpcRequests.StartActivityLogRpcRequest request) {
        logger.info("Start Activity Log RPC for " + remoteJid);
        // The reply comes from the station's active monitoring session. The flag is set only after
        // the reply has been sent.
        request.response(station.activeSession.createRpcResponse(BabyToParentSession.this));
        activityLogActive = true;
    }

    @Subscribe
    public void handleStopActivityLog(final MonitorsRpcRequests.StopActivityLogRpcRequest request) {
        logger.info("Stop Activity Log RPC for " + remoteJid);
        request.response(new CommonRpcResponses.EmptyRpcResponse());
        activityLogActive = false;
    }

    @Subscribe
    public void refreshActivityLog(final MonitorsRpcRequests.RefreshActivityLogRpcRequest request) {
        logger.info("Refresh Activity Log RPC for " + remoteJid);
        // Sends the same response as the start request but leaves activityLogActive as it is.
        request.response(station.activeSession.createRpcResponse(BabyToParentSession.this));
    }

    @Subscribe
    public void handleStartListening(final MonitorsRpcRequests.StartListeningRpcRequest request) {
        logger.info("Start Listening mode RPC for " + remoteJid);
        // The flag is set before updateVoiceCancellation so the station reads the new value.
        listeningMode = true;
        station.updateVoiceCancellation();
        request.response(new CommonRpcResponses.EmptyRpcResponse());
    }

    @Subscribe
    public void handleStopListening(final MonitorsRpcRequests.StopListeningRpcRequest request) {
        logger.info("Stop listening mode RPC for " + remoteJid);
        listeningMode = false;
        station.updateVoiceCancellation();
        request.response(new CommonRpcResponses.EmptyRpcResponse());
    }

    /******************************
        START / STOP VIDEO ACTIONS*
     ******************************/
    @Subscribe
    public void handleChangeCamera(final CommonRpcRequests.ChangeCameraRpcRequest request) {
        logger.info("Camera rotation RPC " + remoteJid);
        // A null or empty camera id means cycling to the next camera; otherwise the given id is
        // used.
        String requestedCameraId = request.getCameraId();
        // The request is answered with the resulting camera state; after a change the state also
        // goes to every session.
        BoolCallback requestCallback = result -> {
            CameraAndDisplay display = station.cameraAndDisplay;
            // A failed change still reports the current camera state. Only a success notifies the
            // display listener.
            request.response(new CommonRpcResponses.CameraCommandRpcResponse(display.getCameraState(), result ? PbComm.Result.SUCCESS : PbComm.Result.FAILURE));
            if (result) {
                display.listener.onCameraChanged();
            }
        };

        if(requestedCameraId == null || requestedCameraId.isEmpty())
        {
            BabyStation babyStation = station;
            CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
            BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
            cameraManager.changeCamera(cameraManager.getNextCameraId(true), requestCallback);
        }
        else
        {
            BabyStation babyStation = station;
            CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
            BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
            cameraManager.changeCamera(requestedCameraId, requestCallback);
        }
    }

    @Subscribe
    public void handleStartVideoReceivingRpc(final CommonRpcRequests.StartVideoReceivingRpcRequest request) {
        logger.info("Start myFaceVideo RPC from " + remoteJid);

        // A second start from the same parent succeeds again without restarting anything. If
        // another session is already receiving, the request gets ALREADY_RUNNING.
        if (videoReceiving) {
            request.response(new CommonRpcResponses.StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse.Result.SUCCESS, null));

        } else if (station.getSessions().stream().anyMatch(session -> session.videoReceiving)) {
            request.response(new CommonRpcResponses.StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse.Result.ALREADY_RUNNING, null));

        } else {
            // The flag is set at once, before the main thread task runs, so a request from another
            // parent in the meantime gets ALREADY_RUNNING.
            videoReceiving = true;
            // Without a station listener the request gets no reply. With one, dimming stops before
            // the reply carries the listener's value for this session.
            PlatformThreading.runOnMainThread(new BabyStationTask(this, 2, request));
        }
    }

    @Subscribe
    public void handleStopVideoReceivingRpc(final CommonRpcRequests.StopVideoReceivingRpcRequest request) {
        logger.info("Stop myFaceVideo RPC from " + remoteJid);
        stopVideoReceiving();
        request.response(new CommonRpcResponses.EmptyRpcResponse());
    }

    @Subscribe
    public void handleStartVideoRpc(final CommonRpcRequests.StartVideoBroadcastingRpcRequest request) {
        logger.info("Start video RPC from " + remoteJid);
        BabyStation babyStation = this.station;

        // On success the channel broadcasts at this parent's quality before the reply goes out;
        // the camera state is returned either way.
        BabyStationStartVideoHardwareCallback generalCallback = (state, success) -> {
            if (success) {
                // Broadcasting starts at the quality the manager holds for this parent at that
                // moment.
                webRtcChannel.startVideoBroadcasting(videoQualityManager.currentQuality);
                request.response(new CommonRpcResponses.StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse.Result.SUCCESS, state));
            } else {
                request.response(new CommonRpcResponses.StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse.Result.NOT_AVAILABLE, state));
            }
        };

        CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
        // A running camera answers at once, a sleeping one is started first and an unavailable
        // one fails.
        cameraAndDisplay.startVideoHardware(generalCallback);
    }

    @Subscribe
    public void handleStopVideoRpc(final CommonRpcRequests.StopVideoBroadcastingRpcRequest request) {
        logger.info("Stop video RPC from " + remoteJid);
        // Only a warning; the stop below runs anyway.
        if(!webRtcChannel.videoBroadcasting) {
            logger.warning("Try stop video on BS even when video is not running.");
        }
        // Recording is stopped before the video that feeds it, and the reply is sent only after
        // both.
        stopVideoRecording();
        stopVideo();
        request.response(new CommonRpcResponses.EmptyRpcResponse());
    }

    @Subscribe
    public void handleChangeMonitoringMode(final MonitorsRpcRequests.ChangeMonitoringModeRpcRequest request) {
        // Works like setMonitoringMode but also sends a reply. Background handling runs even if
        // the requested mode equals the current one.
        RemoteParentStationState state = this.remoteStationState;
        PbComm.ParentStationState parentState = state.state.toBuilder()
                .setMonitoringMode(request.getType())
                .build();
        remoteStationState = new RemoteParentStationState(parentState);
        onMonitoringModeChanged(request.getType());
        request.response(new CommonRpcResponses.EmptyRpcResponse());
    }

    /******************
        ACTIVITY LOG ACTIONS*
     ******************/
    @Subscribe
    public void getSignedUrlForActivityLogFile(final CommonRpcRequests.GetSignedUrlRpcRequest request) {
        ActivityLogFile file = null;
        try {
            file = new ActivityLogFile(request.getFileName());
        } catch (ActivityLogFile.ActivityLogFileParseExeption activityLogFileParseExeption) {
            logger.severe("Unvalid file null, should not happen!");
        }
        if(file != null && station.monitoringId.equals(file.sessionId) && CloudAccount.getInstance().getUserId().equals(file.userId))
        {
            ActivityLogCloudCode.requestFileUrl(request.getFileName(), "ogg", new ActivityLogCloudCode.GetSignedUrlCallback() {
                @Override
                public void onError(Exception e) {
                    request.response(new CommonRpcResponses.GetSignedUrlRpcResponse((URL) null));
                }

                @Override
                public void onUrlReceived(URL url) {
                    request.response(new CommonRpcResponses.GetSignedUrlRpcResponse(url));
                }
            });
        }
        else
        {
            request.response(new CommonRpcResponses.GetSignedUrlRpcResponse((URL) null));
        }
    }
    @Subscribe
    public void handleDeleteActivityLogEventRpc(final MonitorsRpcRequests.DeleteActivityLogEventRpcRequest request) {
        BabyStation babyStation = station;
        long eventId = request.getPb().getEventId();
        ActiveMonitoringSession monitoringSession = babyStation.activeSession;
        // The event is read before it is deleted, so the update below can still carry its proto.
        DbActivityLogEvent event = monitoringSession.eventDao.findEvent(eventId);
        monitoringSession.eventDao.database.delete(DbActivityLogEvent.class, eventId);
        // Other sessions are told about the removed event before this request is answered.
        monitoringSession.sendUpdate(null, null, ActivityLogEventDao.toProto(event));
        request.response(new MonitorsRpcResponses.DeleteActivityLogEventRpcResponse());
    }

    /*****************************
        SYSTEM STATE UPDATE ACTIONS*
     *****************************/
    @Subscribe
    public void handleRemoteSettingsMessage(final MonitorsMessages.DataRemoteSettingsMessage message) {
        logger.info("Handle remote settings change message " + remoteJid);
        // The parent's settings are applied together with this session's device. The resulting
        // settings are then sent back through this session.
        station.localSettings.applyRemoteSettings(message.getPb(), getDevice());
        station.sendRemoteSettings(this);
    }

    @Subscribe
    public void handleSetVideoFlashlightMessage(final CommonMessages.SetVideoFlashlightMessage message) {
        BabyStation babyStation = station;
        CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
        // Enabling with intensity -1.0 keeps the stored threshold. Any other intensity replaces
        // it. Disabling only clears flashlightOn.
        if (message.getEnabled()) {
            float intensity = message.getIntensity();
            // -1 keeps the current intensity
            if (intensity != -1.0F) {
                BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
                cameraManager.threshold = intensity;
            }
            BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
            cameraManager.flashlightOn = true;
        } else {
            cameraAndDisplay.cameraManager.flashlightOn = false;
        }
        // The camera and display listener applies the flashlight with the stored intensity.
        cameraAndDisplay.listener.onFlashlightChanged();
        // The session argument is null when the message asks for a response and this session
        // otherwise.
        babyStation.sendCameraAndFlashlightState(message.shouldSendResponse() ? null : this);
    }

    @Subscribe
    public void parentStationStateUpdate(MonitorsMessages.ParentStationStateUpdateMessage message) {
        updateParentState(message.getPb());
    }

    /**
     * ACTION WITH AUDIO TALK TO BABY STATION
     */

    @Subscribe
    public void pttAudioPacket(final CommonMessages.AudioPacket message) {
        // Push-to-talk audio from the parent is decoded into the output's buffer. Exactly the
        // decoded count of shorts is then written to its audio buffer.
        SimpleAudioDataOutput output = this.audioOutput;
        if (SimpleAudioDataOutput.logLevel.isEnabled()) {
            SimpleAudioDataOutput.logger.fine("Append audio data " + message.getData().length);
        }
        int length = output.outputDecoder.decode(message.getData(), output.buffer);
        // The codec is reset before writing when the packet is marked as the last of a stretch.
        if (message.getFlush()) {
            // The reset happens after this packet has been decoded, so the flagged packet itself
            // still uses the previous codec state.
            output.decoder.reset();
        }
        output.audioBuffer.writeShorts(output.buffer, length);
    }

    /**
     * VIDEO RECORDING OPERATIONS
     */

    @Subscribe
    public void handleStartRecordingRpc(final CommonRpcRequests.StartVideoRecordingRpcRequest request) {
        BabyStation babyStation = station;
        // A started recording is answered with its time limit and marked active.
        StartVideoEventCallback callback = new StartVideoEventCallback() {
            @Override
            public void onSuccess() {
                request.response(CommonRpcResponses.StartVideoRecordingRpcResponse.success(MonitorsConstants.VideoRecording.MAX_DURATION));
                // The reply goes out before the flag is set.
                recordingActive = true;
            }

            @Override
            public void onFailure() {
                request.response(CommonRpcResponses.StartVideoRecordingRpcResponse.failure());
            }
        };
        ActiveMonitoringSession monitoringSession = babyStation.activeSession;
        // Only one video event may exist at a time in the station. A running one, from any source,
        // makes this request return alreadyRunning without starting anything.
        if (monitoringSession.currentVideoEvent != null) {
            request.response(CommonRpcResponses.StartVideoRecordingRpcResponse.alreadyRunning());
        } else {
            // The session registers and counts the event before the recorder starts, so a
            // concurrent start request already sees it.
            monitoringSession.startVideoRecording(null, ActivityLogEventType.CaptureEventReason.MANUAL, null, null, callback);
        }
    }

    @Subscribe
    public void handleStopRecordingRpc(final CommonRpcRequests.StopVideoRecordingRpcRequest request) {
        // Without an active recording from this session the reply is alreadyStopped, and nothing
        // is sent to the monitoring session.
        if (recordingActive) {
            BabyStation babyStation = station;
            StopVideoRecordingCallback callback = new StopVideoRecordingCallback() {
                @Override
                public void onStopFailed() {
                    // An error or a success clears the flag; onStopped only replies.
                    request.response(CommonRpcResponses.StopVideoRecordingRpcResponse.failure());
                    recordingActive = false;
                }

                @Override
                public void onPreviewAvailable(@Nonnull ActivityLogVideoPreview preview) {
                    request.response(CommonRpcResponses.StopVideoRecordingRpcResponse.success(preview.toPb()));
                    recordingActive = false;
                }

                @Override
                public void onStopped() {
                    request.response(CommonRpcResponses.StopVideoRecordingRpcResponse.alreadyStopped());
                }
            };
            // The preview callback wraps the stop callback, so a ready preview reaches
            // onPreviewAvailable. That success reply carries the preview's proto.
            ActivityLogVideoPreviewCallback previewCallback = new BabyStationStopVideoCallback(callback);
            babyStation.activeSession.stopVideoRecording(previewCallback, new BabyStationStepCallback(0, callback));
        } else {
            request.response(CommonRpcResponses.StopVideoRecordingRpcResponse.alreadyStopped());
        }
    }

    @Subscribe
    public void handleTakeSnapshotRpc(final MonitorsRpcRequests.TakeVideoSnapshotRpcRequest request) {
        BabyStation babyStation = station;
        ActivityLogVideoSnapshotPreviewCallback callback = new ActivityLogVideoSnapshotPreviewCallback() {
            @Override
            public void onError(@Nonnull Exception exception) {
                request.response(MonitorsRpcResponses.TakeVideoSnapshotRpcResponse.failure());
            }

            @Override
            public void onSuccess(@Nonnull ActivityLogVideoSnapshotPreview preview) {
                request.response(MonitorsRpcResponses.TakeVideoSnapshotRpcResponse.success(
                        PbComm.ActivityLogVideoSnapshotPreview.newBuilder()
                                .setEvent(preview.event.pbEvent)
                                .setData(ByteString.copyFrom(preview.thumbnail))
                                .build()));
            }
        };
        CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
        // A null asset means the capture failed. Otherwise a manual photo event goes into the
        // activity log and is sent back.
        PhotoAssetCallback photoCallback = photoAsset -> {
            if (photoAsset != null) {
                callback.onSuccess(babyStation.activeSession.createPhotoEvent(photoAsset, ActivityLogEventType.CaptureEventReason.MANUAL, null));
            } else {
                callback.onError(new Exception("Snapshot capture failed!"));
            }
        };
        // The reply is sent from the callback.
        cameraAndDisplay.requestPhoto(photoCallback);
    }

    /**********************************************************
     * STOP MONITORING                                        *
     **********************************************************/
    @Subscribe
    public void handleStopRpc(final MonitorsRpcRequests.StopMonitoringRpcRequest request) {
        // Recording and video are stopped only while broadcasting, and before the session is
        // removed.
        logger.info("Stop monitoring RPC from " + remoteJid);

        if (webRtcChannel.videoBroadcasting) {
            stopVideoRecording();
            stopVideo();
        }

        BabyStation babyStation = station;
        // The reply to the request is sent once the disconnect completes.
        babyStation.removeConnectedSession(BabyToParentSession.this, false, () -> request.response(new MonitorsRpcResponses.StopMonitoringRpcResponse()));

    }

    @Override
    public void release() {
        // Unregistering comes first so no handler runs during teardown. Pings stop before the
        // service is released, and the superclass is released last.
        eventBus.unregister(this);
        notificationsGenerator.release();
        pingableService.stopPinging();
        compressedBuffers.release();
        commandPlayer.release();
        pingableService.release();
        videoQualityManager.release();
        audioOutput.release();
        super.release();
    }


}
