package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.common.audio.SimpleAudioDataOutput;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogFile;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreviewCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogVideoEvent;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.StopVideoRecordingCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.VideoEventFinishListener;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.monitors.tasks.commands.BabyStationCommandPlayer;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.monitors.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.common.tasks.p2p.PingableService;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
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

import adapters.SimpleCallbackAdapter;

import babystationtasks.CameraChangeCallback;
import babystationtasks.CameraRequestCallback;
import babystationtasks.CameraResultHandler;
import babystationtasks.CameraStartCallback;
import babystationtasks.CompressedBuffersListener;
import babystationtasks.FlashlightTask;
import babystationtasks.NetworkTypeProvider;
import babystationtasks.SessionStateProvider;
import babystationtasks.StopMonitoringHandler;

import cameratasks.CameraSwitchTask;

import errorcallbacks.NullErrorCallback;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import monitoringtasks.SnapshotTask;
import monitoringtasks.StopMonitoringCallback;

import pb.PbComm;
import pb.PbPushNotifications;

import pingtasks.PingableServiceTask;

import recorderlisteners.RecorderListenerAdapter;

import recordertasks.RecorderCallback;

import sessioncallbacks.AutoReconnectReason;
import sessioncallbacks.LogInWithOtpCallback;

import stationtasks.NightLightCheckTask;
import stationtasks.RosterUpdateTask;
import stationtasks.VideoReceivingTask;

/**
 * One session per connected parent station: it answers that parent's RPCs and messages, mirrors
 * its reported state, and drives this station's camera, audio, pings and notifications for it.
 */
public class BabyToParentSession extends AbstractConnectedSession<BabyStation> {
    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(BabyToParentSession.class, logLevel.level);


    public boolean listeningMode = false;
    public boolean activityLogActive = false;

    public boolean videoReceiving = false;
    public boolean backgroundMode = false;

    @Nonnull
    public RemoteParentStationState remoteStationState;
    public final VideoQualityManager videoQualityManager;
    public final SimpleAudioDataOutput audioOutput;

    public final CompressedAudioBuffersForPacket compressedBuffers = new CompressedAudioBuffersForPacket();
    public final NotificationsEventsGenerator notificationsGenerator = new NotificationsEventsGenerator();
    public final BabyStationCommandPlayer commandPlayer;

    public boolean recordingActive = false;


    public BabyToParentSession(BabyStation babyStation, Jid jid, List<PbComm.SupportedFeaturesType> protocols, PbComm.ParentStationState parentStationState) {
        super(babyStation, jid, protocols);
        new ActivityLogEventDao();

        if (logLevel.isEnabled()) {
            logger.fine("Connected PS: " + jid);
        }

        remoteStationState = new RemoteParentStationState(parentStationState);
        // remoteStationState must be set first: the quality manager is built from its
        // parentStationState, and updateParentState reads the previous mode from it and writes
        // into videoQualityManager.
        videoQualityManager = new VideoQualityManager(new NetworkTypeProvider(babyStation), new SessionStateProvider(this), remoteStationState.parentStationState);
        // The state passed here is the one remoteStationState was just built from, so a mode
        // change is detected only if getMonitoringMode differs between two states built from the
        // same message.
        updateParentState(parentStationState);

        audioOutput = new SimpleAudioDataOutput(jid.getResource());
        commandPlayer = new BabyStationCommandPlayer(this);

        PingableService service = new PingableService(this);
        pingableService = service;
        // Pings are started only once per service
        if (service.started.compareAndSet(false, true)) {
            service.executor.execute(new PingableServiceTask(service, 1));
        }

        compressedBuffers.listener = new CompressedBuffersListener(this, 4);

        NotificationsEventsGenerator.Lisnener lisnener = new NotificationsEventsGenerator.Lisnener() {
            @Override
            public void onEvent() {
                // Push notifications go out only in background mode; in the foreground the event
                // is only logged.
                if(logLevel.isEnabled()) {
                    logger.fine("Sending sleeping notification!");
                }
                if(backgroundMode) {
                    BabyStation station = BabyToParentSession.this.station;
                    String monitoringId = station.monitoringId;
                    BaseDbAvatar avatar = station.settingsManager.getAvatar();
                    Sex avatarSex = avatar != null ? avatar.getSex() : null;
                    BaseDbAvatar nameAvatar = station.settingsManager.getAvatar();
                    String avatarName = nameAvatar != null ? nameAvatar.getName() : null;
                    // ImmutableMap.of rejects null values, so the optional fields are wrapped in
                    // Optional; monitoringId is not wrapped and must be non-null here.
                    ImmutableMap<String, Object> data = ImmutableMap.of(
                            "monitoringId", monitoringId,
                            "avatarName", Optional.fromNullable(avatarName),
                            "avatarSex", Optional.fromNullable(avatarSex));
                    PbPushNotifications.PushNotification notification = InMonitoringPushNotifications.createNotification(
                            InMonitoringPushNotifications.createAlert("sleeping", "SLEEPING", "default", true, data, null),
                            InMonitoringPushNotifications.createData("sleeping", data),
                            "awake_sleeping");
                    InMonitoringPushNotifications.send(BabyToParentSession.this.remoteJid, notification);
                }
            }

            @Override
            public void onEventData(String eventUrl) {
                if(logLevel.isEnabled()) {
                    logger.fine("Sending awake notification!");
                }
                if(backgroundMode) {
                    BabyStation station = BabyToParentSession.this.station;
                    String monitoringId = station.monitoringId;
                    BaseDbAvatar avatar = station.settingsManager.getAvatar();
                    Sex avatarSex = avatar != null ? avatar.getSex() : null;
                    BaseDbAvatar nameAvatar = station.settingsManager.getAvatar();
                    String avatarName = nameAvatar != null ? nameAvatar.getName() : null;
                    // Same payload as the sleeping notification plus the event's audio URL, which
                    // may be null.
                    ImmutableMap<String, Object> data = ImmutableMap.of(
                            "monitoringId", monitoringId,
                            "avatarName", Optional.fromNullable(avatarName),
                            "avatarSex", Optional.fromNullable(avatarSex),
                            "audioUrl", Optional.fromNullable(eventUrl));
                    PbPushNotifications.PushNotification notification = InMonitoringPushNotifications.createNotification(
                            InMonitoringPushNotifications.createAlert("awake", "AWAKE", "default", true, data, null),
                            InMonitoringPushNotifications.createData("awake", data),
                            "awake_sleeping");
                    InMonitoringPushNotifications.send(BabyToParentSession.this.remoteJid, notification);
                }
            }
        };
        // While the listener is dispatching, the new one goes into pendingListener instead of
        // replacing the listener that is currently being called.
        SafeListener listener = notificationsGenerator.listener;
        if (listener.dispatching) {
            listener.pendingListener = lisnener;
        } else {
            listener.listener = lisnener;
        }
    }

    @Override
    @Nonnull
    public HashMap<String, String> getDebugInfo() {
        HashMap<String, String> d = super.getDebugInfo();
        // The key carries the class name and hash code so several sessions can share one debug
        // map, e.g. "BabyToParentSession#12345.remoteStationState".
        d.put(getClass().getSimpleName() + "#" + hashCode() + ".remoteStationState", remoteStationState.getMonitoringMode().name());
        return d;
    }

    @Override
    public void onRemoteConnected() {
        directChannel.refresh();
    }

    @Override
    public void onRemoteReconnected() {
        directChannel.refresh();
    }

    @Override
    public void startConnection() {
    }


    @Subscribe
    private void handleFromPSSyncRequest(final MonitorsRpcRequests.SyncFromPSRpcRequest request) {
        // The parent's new state is applied before the reply is sent, so any mode change takes
        // effect first.
        BabyStationState bsSyncState = station.createState();
        logger.info("sync request: " + request);

        PbComm.ParentStationState parentStationState = request.getPb().getParentStationState();
        updateParentState(parentStationState);

        PbComm.DataRemoteSettings remoteSettings = station.settingsManager.getDataRemoteSettings();
        bsSyncState.builder.setDataRemoteSettings(remoteSettings);

        PbComm.BatteryStatus batteryStatus = station.deviceState.battery.getBatteryStatus();
        bsSyncState.builder.setBatteryStatus(batteryStatus);

        if (station.lullabyPlayer != null) {
            // Update Lullaby State
            PbComm.LullabyPlayerState playerState = station.lullabyPlayer.getPlayerState();
            bsSyncState.builder.setLullabyPlayerState(playerState);
        }

        // Camera and flashlight state is included only while video is active on the direct
        // channel; lullaby state only when a player exists.
        if (directChannel.videoActive) {
            PbComm.CameraAndFlashlightState state = station.cameraAndDisplay.getCameraAndFlashlightState();
            bsSyncState.builder.setCameraAndFlashlightState(state);
        }


        request.response(new MonitorsRpcResponses.SyncFromBSRpcResponse(bsSyncState));
    }

    @Override
    public void setActive(boolean positive) {
        // An active session pings fast and an inactive one slowly; going inactive also ends video
        // receiving.
        pingableService.setPingMode(
                positive ? PingableService.PingMode.FAST : PingableService.PingMode.SLOW
        );

        compressedBuffers.setActive(positive);

        if (!positive) {
            this.stopVideoReceiving();
        }
    }

    public void onMonitoringModeChanged(PbComm.MonitoringModeType requestedType) {
        // Only the two background modes and FOREGROUND are handled; any other mode changes nothing
        // here.
        if (requestedType == PbComm.MonitoringModeType.BACKGROUND_OFFLINE || requestedType == PbComm.MonitoringModeType.BACKGROUND_ONLINE) {
            logger.info("Start background mode RPC for " + remoteJid + ", type: " +requestedType);
            backgroundMode = true;
            VoiceState voiceState = station.voiceDetector.voiceState;
            // Seeds the voice event state from the current voice level; any other voice state
            // leaves it as it was.
            if (voiceState == VoiceState.SILENT) {
                notificationsGenerator.voiceEventState.state = EventState.LOW;
            } else if (voiceState == VoiceState.NOISY) {
                notificationsGenerator.voiceEventState.state = EventState.HIGH;
            }

            // Offline background drops everything that needs a live link: listening, activity log,
            // video and the direct channel. Online background stops only video.
            if (requestedType == PbComm.MonitoringModeType.BACKGROUND_OFFLINE) {
                connectionState = AbstractConnectedSession.ConnectionState.OFFLINE;

                // Voice cancellation is recalculated only when listening was actually on.
                if(listeningMode) {
                    listeningMode = false;
                    station.updateVoiceCancellation();
                }

                if(activityLogActive) {
                    activityLogActive = false;
                }

                if (directChannel.videoActive) stopVideo();
                // The direct channel is closed even when no video was running.
                directChannel.closeConnection();

            } else if ((requestedType == PbComm.MonitoringModeType.BACKGROUND_ONLINE) && directChannel.videoActive) {
                stopVideo();
            }

        } else if (requestedType == PbComm.MonitoringModeType.FOREGROUND) {
            logger.info("Stopped background mode for " + this.remoteStationId);
            // Returning to the foreground only clears the flag; listening, activity log and the
            // channel are not restored here.
            backgroundMode = false;
        }
    }

    /**
     * Does nothing unless video receiving is on, so it is safe to call repeatedly, as setActive
     * and stopVideo do.
     */
    public final void stopVideoReceiving() {
        if(videoReceiving) {
            PlatformThreading.runOnThread(new NightLightCheckTask(this));

            // The light is turned off only if neither the flashlight nor an active night light
            // still needs it.
            if (!station.cameraAndDisplay.cameraManager.flashlightOn && (station.nightLight == null || !station.nightLight.active)) {
                station.cameraAndDisplay.turnOffLight();
            }

            videoReceiving = false;
        }
    }

    public final void stopVideo() {
        if(logLevel.isEnabled()) {
            logger.fine("Stop video...");
        }
        // Order: end receiving first, then this channel's video, then let the station decide
        // whether video is still needed by other sessions.
        stopVideoReceiving();
        if (directChannel.videoActive) directChannel.stopVideo();
        station.stopVideoIfNotNeeded();
    }

    /**
     * The flag is cleared as soon as the stop is requested, without waiting for the recording to
     * finish; no callback is notified.
     */
    public final void stopVideoRecording() {
        if (recordingActive) {
            BabyStation babyStation = this.station;
            babyStation.activeMonitoringSession.stopVideoRecording(new StopVideoRecordingTask(babyStation, null), new SimpleCallbackAdapter((StopVideoRecordingCallback) null));
            recordingActive = false;
        }
    }

    public final void updateParentState(final PbComm.ParentStationState newState) {
        // The previous mode is read before the state is replaced, so onMonitoringModeChanged runs
        // only on a real change.
        PbComm.MonitoringModeType previousMode = remoteStationState.getMonitoringMode();
        remoteStationState = new RemoteParentStationState(newState);
        PbComm.ParentStationState parentState = remoteStationState.parentStationState;
        videoQualityManager.networkType = parentState.getNetworkType();
        videoQualityManager.videoQualitySettings = parentState.getVideoQualitySettings();
        videoQualityManager.update();

        if(!remoteStationState.getMonitoringMode().equals(previousMode)) {
            this.onMonitoringModeChanged(remoteStationState.getMonitoringMode());
        }
    }

    /*********************************
        START / STOP LOGGER ACTIONS *
     *********************************/
    @Subscribe
    public void handleStartActivityLog(final MonitorsRpcRequests.StartActivityLogRpcRequest request) {
        logger.info("Start Activity Log RPC for " + remoteJid);
        // The reply is sent before the flag is set.
        request.response(station.activeMonitoringSession.createActivityLogResponse(BabyToParentSession.this));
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
        request.response(station.activeMonitoringSession.createActivityLogResponse(BabyToParentSession.this));
    }

    @Subscribe
    public void handleStartListening(final MonitorsRpcRequests.StartListeningRpcRequest request) {
        logger.info("Start Listening mode RPC for " + remoteJid);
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
        String requestedCameraId = request.getCameraId();
        CameraRequestCallback requestCallback = new CameraRequestCallback(request, 0);

        // A missing or empty camera id cycles to the next camera; a given id is switched to on the
        // camera thread.
        if(requestedCameraId == null || requestedCameraId.isEmpty())
        {
            BabyStation babyStation = station;
            CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
            CameraChangeCallback callback = new CameraChangeCallback(babyStation, BabyToParentSession.this, requestCallback, 1);
            BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
            CameraResultHandler resultHandler = new CameraResultHandler(cameraAndDisplay, callback, 0);
            cameraManager.switchCamera(cameraManager.getNextCameraId(true), resultHandler);
        }
        else
        {
            BabyStation babyStation = station;
            CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
            CameraChangeCallback callback = new CameraChangeCallback(babyStation, BabyToParentSession.this, requestCallback, 0);
            BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
            CameraResultHandler resultHandler = new CameraResultHandler(cameraAndDisplay, callback, 1);
            cameraManager.cameraThread.post(new CameraSwitchTask(cameraManager, requestedCameraId, resultHandler), false);
        }
    }

    @Subscribe
    public void handleStartVideoReceivingRpc(final CommonRpcRequests.StartVideoReceivingRpcRequest request) {
        logger.info("Start myFaceVideo RPC from " + remoteJid);

        // A repeated start while already receiving is answered with SUCCESS; if the station is
        // busy with video receiving it is answered with ALREADY_RUNNING.
        if (videoReceiving) {
            request.response(new CommonRpcResponses.StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse.Result.SUCCESS, null));

        } else if (station.isBusyWith(AutoReconnectReason.VIDEO_RECEIVING)) {
            request.response(new CommonRpcResponses.StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse.Result.ALREADY_RUNNING, null));

        } else {
            // The flag is set before the task is posted, so a second request arriving meanwhile
            // gets SUCCESS instead of starting another task.
            videoReceiving = true;
            PlatformThreading.runOnThread(new VideoReceivingTask(this, request));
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

        LogInWithOtpCallback generalCallback = new LogInWithOtpCallback(BabyToParentSession.this, request);

        CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
        RosterUpdateTask act = new RosterUpdateTask(cameraAndDisplay, cameraAndDisplay, generalCallback);
        // Branches on the camera state's declaration position, so reordering that enum changes
        // which branch runs.
        switch (cameraAndDisplay.cameraManager.cameraState.ordinal()) {
            case 0:
                cameraAndDisplay.videoPreview.stop();
                // Before the stream is started the preview is stopped; if the stream is already
                // active, the current video info is returned as a success.
                if(!cameraAndDisplay.videoSource.getStream().isActive()) {
                    act.run();
                } else {
                    generalCallback.respond(true, cameraAndDisplay.getVideoInfo());
                }
                break;
            case 1:
                cameraAndDisplay.startCamera(
                        new CameraStartCallback(
                                cameraAndDisplay, act, generalCallback));
                break;
            case 2:
                generalCallback.respond(false, cameraAndDisplay.getVideoInfo());
                break;
        }
    }

    @Subscribe
    public void handleStopVideoRpc(final CommonRpcRequests.StopVideoBroadcastingRpcRequest request) {
        logger.info("Stop video RPC from " + remoteJid);
        // Only a warning; recording and video are still stopped and the request is still answered.
        if(!directChannel.videoActive) {
            logger.warning("Try stop video on BS even when video is not running.");
        }
        // Recording is stopped before the video it records from.
        stopVideoRecording();
        stopVideo();
        request.response(new CommonRpcResponses.EmptyRpcResponse());
    }

    @Subscribe
    public void handleChangeMonitoringMode(final MonitorsRpcRequests.ChangeMonitoringModeRpcRequest request) {
        RemoteParentStationState state = this.remoteStationState;
        // The local copy of the parent state gets the new mode, and the mode handler runs even
        // when the mode is unchanged, unlike in updateParentState.
        PbComm.ParentStationState parentState = state.parentStationState.toBuilder()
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
            // A name that fails to parse leaves file null and is answered with a null URL.
            file = new ActivityLogFile(request.getFileName());
        } catch (ActivityLogFile.ActivityLogFileParseExeption activityLogFileParseExeption) {
            logger.severe("Unvalid file null, should not happen!");
        }
        // A URL is signed only for a file of this monitoring session that belongs to the signed-in
        // user; every other case gets a null URL.
        if(file != null && station.monitoringId.equals(file.monitoringId) && file.belongsTo(CloudAccount.getInstance().getUserId()))
        {
            ActivityLogCloudCode.getSignedUrl(file.getCloudPath(), "ogg", new ActivityLogCloudCode.GetSignedUrlCallback() {
                @Override
                public void onFailure(Exception e) {
                    request.response(new CommonRpcResponses.GetSignedUrlRpcResponse((URL) null));
                }

                @Override
                public void onSuccess(URL url) {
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
        ActiveMonitoringSession monitoringSession = babyStation.activeMonitoringSession;
        // The event is read before it is deleted so it can still be converted and sent in the
        // activity log update.
        DbActivityLogEvent event = monitoringSession.eventDao.findById(eventId);
        monitoringSession.eventDao.database.deleteById(DbActivityLogEvent.class, eventId);
        monitoringSession.sendActivityLogUpdate(null, null, monitoringSession.eventDao.toPb(event));
        request.response(new MonitorsRpcResponses.DeleteActivityLogEventRpcResponse());
    }

    /*****************************
        SYSTEM STATE UPDATE ACTIONS*
     *****************************/
    @Subscribe
    public void handleRemoteSettingsMessage(final MonitorsMessages.DataRemoteSettingsMessage message) {
        logger.info("Handle remote settings change message " + remoteJid);
        station.settingsManager.applyRemoteSettings(message.getPb(), remoteStationId);
        station.sendRemoteSettings(this);
    }

    @Subscribe
    public void handleSetVideoFlashlightMessage(final CommonMessages.SetVideoFlashlightMessage message) {
        BabyStation babyStation = station;
        CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
        if (message.getEnabled()) {
            float intensity = message.getIntensity();
            // -1 keeps the current intensity
            if (intensity != -1.0F) {
                BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
                cameraManager.flashlightIntensity = intensity;
                // A new intensity is pushed to the camera right away only if the flashlight is
                // already on.
                if (cameraManager.flashlightOn) {
                    cameraManager.cameraThread.post(new FlashlightTask(cameraManager, 0), false);
                }
            }
            BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
            cameraManager.flashlightOn = true;
            cameraManager.cameraThread.post(new FlashlightTask(cameraManager, 1), false);
            // The screen light is turned on along with the flashlight if it is not on yet.
            if (!cameraAndDisplay.lightOn) {
                cameraAndDisplay.turnOnLight();
            }
        } else {
            cameraAndDisplay.turnOffFlashlight();
        }
        babyStation.sendCameraState(message.shouldSendResponse() ? null : this);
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
        SimpleAudioDataOutput output = this.audioOutput;
        if (SimpleAudioDataOutput.logLevel.isEnabled()) {
            SimpleAudioDataOutput.logger.fine("Append audio data " + message.getData().length);
        }
        // The decoder fills the shared buffer; only the returned length is written to the player.
        int length = output.decoder.decode(message.getData(), output.buffer);
        // The codec is flushed before writing when the packet is marked as the last of a stretch.
        if (message.getFlush()) {
            output.decoder.codec.flush();
        }
        output.player.write(output.buffer, length);
    }

    /**
     * VIDEO RECORDING OPERATIONS
     */

    @Subscribe
    public void handleStartRecordingRpc(final CommonRpcRequests.StartVideoRecordingRpcRequest request) {
        BabyStation babyStation = station;
        LogInWithOtpCallback callback = new LogInWithOtpCallback(this, request);
        ActiveMonitoringSession monitoringSession = babyStation.activeMonitoringSession;
        // Only one video event may exist at a time; a second start is answered with
        // ALREADY_RUNNING.
        if (monitoringSession.currentVideoEvent != null) {
            callback.respondRecording(PbComm.StartVideoRecordingRPCResponse.Result.ALREADY_RUNNING);
        } else {
            CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
            Object recordingSource = cameraAndDisplay.cameraThread.getCamera().getRecordingSource();
            RecorderListenerAdapter listener = new RecorderListenerAdapter(callback);
            // The event takes the video count before it is incremented, so the first video of the
            // session gets index 0.
            CurrentActivityLogVideoEvent event = new CurrentActivityLogVideoEvent(monitoringSession.owner, monitoringSession.getCurrentTime(), monitoringSession.videoCount);
            // The event is registered and counted before the recorder starts, so a concurrent
            // start request already sees it.
            monitoringSession.currentVideoEvent = event;
            monitoringSession.videoCount++;
            event.finishListener = new VideoEventFinishListener(monitoringSession);
            NullErrorCallback sessionCallback = new NullErrorCallback(monitoringSession, listener);
            // A random UUID keeps manual recordings from overwriting each other.
            String fileName = "manual_video_" + UUID.randomUUID().toString() + ".mp4";
            File file = FileManager.getInstance().getFile(fileName, "video");
            VideoRecorder recorder = event.recorder;
            String absolutePath = file.getAbsolutePath();
            NullErrorCallback eventCallback = new NullErrorCallback(event, sessionCallback);
            // The recorder is started only if it is not recording yet
            synchronized (recorder) {
                // The recording flag is set inside the lock before the engine starts, so two
                // starts on the same recorder start it only once.
                if (!recorder.recording) {
                    recorder.recording = true;
                    recorder.engine.start(absolutePath, recordingSource, new RecorderCallback(recorder, absolutePath, eventCallback));
                }
            }
        }
    }

    @Subscribe
    public void handleStopRecordingRpc(final CommonRpcRequests.StopVideoRecordingRpcRequest request) {
        // When no recording is active, the request is answered with alreadyStopped without
        // contacting the monitoring session.
        if (recordingActive) {
            BabyStation babyStation = station;
            StopVideoRecordingCallback callback = new StopVideoRecordingCallback() {
                @Override
                public void onError(@Nonnull Exception exception) {
                    // An error or a success clears the flag; onAlreadyStopped only replies.
                    request.response(CommonRpcResponses.StopVideoRecordingRpcResponse.failure());
                    recordingActive = false;
                }

                @Override
                public void onSuccess(@Nonnull ActivityLogVideoPreview preview) {
                    request.response(CommonRpcResponses.StopVideoRecordingRpcResponse.success(preview.toPb()));
                    recordingActive = false;
                }

                @Override
                public void onAlreadyStopped() {
                    request.response(CommonRpcResponses.StopVideoRecordingRpcResponse.alreadyStopped());
                }
            };
            babyStation.activeMonitoringSession.stopVideoRecording(new StopVideoRecordingTask(babyStation, callback), new SimpleCallbackAdapter(callback));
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
                                .setActivityLogEvent(preview.event.pb)
                                .setData(ByteString.copyFrom(preview.data))
                                .build()));
            }
        };
        CameraAndDisplay cameraAndDisplay = babyStation.cameraAndDisplay;
        LogInWithOtpCallback photoCallback = new LogInWithOtpCallback(babyStation, callback);
        // The snapshot is taken on the camera thread; the reply is sent from the callback.
        cameraAndDisplay.cameraThread.post(new SnapshotTask((PhotoAssetCallback) photoCallback), false);
    }

    /**********************************************************
     * STOP MONITORING                                        *
     **********************************************************/
    @Subscribe
    public void handleStopRpc(final MonitorsRpcRequests.StopMonitoringRpcRequest request) {
        logger.info("Stop monitoring RPC from " + remoteJid);

        // Recording and video are stopped before the session is disconnected, and only if video is
        // active.
        if (directChannel.videoActive) {
            stopVideoRecording();
            stopVideo();
        }

        BabyStation babyStation = station;
        StopMonitoringHandler handler = new StopMonitoringHandler(BabyToParentSession.this, request);
        // The reply to the request is sent through the handler once the disconnect completes.
        babyStation.disconnectSession(BabyToParentSession.this, false, new StopMonitoringCallback(babyStation, handler));

    }

    @Override
    public void release() {
        notificationsGenerator.release();
        // Pinging is stopped before the ping service is released; the base class is released last.
        pingableService.stopPinging();
        compressedBuffers.release();
        commandPlayer.release();
        pingableService.release();
        videoQualityManager.release();
        audioOutput.release();
        super.release();
    }


}
