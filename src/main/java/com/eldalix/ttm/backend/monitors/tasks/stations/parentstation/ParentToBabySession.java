/*
 * Runs the parent-station side of one monitoring connection to a baby station. The constructor
 * takes the start-monitoring RPC response and builds the video, audio receiver, ping service,
 * remote settings, night mode and activity log. It then applies the baby station's reported state.
 * Listener fields and event-bus handlers turn incoming messages, ping results, connection changes
 * and audio events into entries in the error manager and updates to the shared state proxy, which
 * notifies the UI listeners. onAttached starts audio playback and pinging and onDetached stops
 * them. disconnectFromBabyStation or a stop request from the baby station removes the session from
 * its station, and release unhooks every listener and component.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.system.DeviceVibrator;
import com.eldalix.ttm.backend.common.core.utils.StringUtils;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionStateListener;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.p2p.PingableService;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcConnectionState;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannel;
import com.eldalix.ttm.backend.common.tasks.stations.ReceiverMotionHandler;
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverToSenderStation;
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera;
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState;
import com.eldalix.ttm.backend.common.tasks.stations.sender.StationCameraManager;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity;
import com.eldalix.ttm.backend.common.whatsnew.AppVersion;
import com.eldalix.ttm.backend.monitors.MonitorsAppState;
import com.eldalix.ttm.backend.monitors.MonitorsAppVersionFeatures;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.commands.ParentStationCommandPlayer;
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationState;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.DisconnectFromBabyStationCallback;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.BabyStationSettingsListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.RemoteBabyStationSettings;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode.NightModeFunctionality;
import com.eldalix.ttm.backend.monitors.utils.Comparators;
import com.eldalix.ttm.backend.monitors.utils.RatingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbAppState;
import pb.PbComm;

/**
 * Base class ReceiverToSenderStation, parameterized with the owning ParentStation, supplies
 * station, remoteJid, webRtcChannel, eventBus, supportedFeatures, appVersion, connectionState and
 * pingableService, all of which are used here without being declared.
 */
public class ParentToBabySession extends ReceiverToSenderStation<ParentStation> {

    /**
     * While this level is enabled, the isEnabled checks below allow the fine-level messages about
     * start latency and ping round-trips to be built and logged.
     */
    public static final LogLevel LOG_LEVEL = LogLevel.DEBUG;
    public static final Logger LOGGER = TMLog.getLogger(ParentToBabySession.class, LOG_LEVEL.level);

    /**
     * Set on the first onDetached call so that later calls return at once. Nothing in this class
     * resets it.
     */
    public boolean released;

    /**
     * Registered on babyStationSettings in the constructor and removed in release. Of its
     * callbacks, only onAvatarChanged does any work.
     */
    public BabyStationSettingsListener settingsListener = new BabyStationSettingsListener() {

        @Override
        public void onAvatarChanged() {
            final DbAvatar avatar = babyStationSettings.getAvatar();
            // With no avatar, the no-argument StationAvatar is stored instead. Either way the
            // state holds a non-null avatar and listeners receive that same object.
            if (avatar != null) {
                final StationAvatar stationAvatar = new StationAvatar(avatar);
                stateProxy.currentState.avatar = stationAvatar;
                stateProxy.stateListeners.notifyListeners(s -> s.onAvatarChanged(stationAvatar));
            } else {
                final StationAvatar stationAvatar = new StationAvatar();
                stateProxy.currentState.avatar = stationAvatar;
                stateProxy.stateListeners.notifyListeners(s -> s.onAvatarChanged(stationAvatar));
            }
            // The activity log is requested again only if it has already been loaded, so an avatar
            // change never triggers the first load.
            if (activityLogFunctionality.loaded) {
                activityLogFunctionality.requestActivityLog(null, false);
            }
            // Each session of the station relabels its device, not just this one, because
            // getSiblingSessions groups sessions by avatar. A changed avatar can change who counts
            // as a sibling, and with it the letters and duplicate flags.
            station.getSessions().stream().forEach(session -> session.updateStationDevice());
        }

        // The remaining settings callbacks do nothing in this session.
        @Override
        public void onMicSensitivityChanged(@Nonnull MicSensitivityLevel micSensitivityLevel) {
        }

        public void onVolumeChanged(float currentVolume) {
        }

        @Override
        public void onSettingsLoaded() {
        }

        @Override
        public void onMicRangeChanged(float range) {
        }

        public void onCameraMotionDetectionSensitivityChanged(@Nonnull CameraMotionDetectionSensitivity cameraMotionDetectionSensitivity) {
        }
    };

    /**
     * Driven by backgroundOnlineMode, which gets this listener in the constructor. It saves and
     * restores session state around background monitoring and decides whether picture-in-picture
     * applies.
     */
    public ParentToBabySessionBackgroundOnlineMode.Listener backgroundOnlineListener = new ParentToBabySessionBackgroundOnlineMode.Listener() {
        @Override
        public void onEnterBackground() {
            LOGGER.info("Prepare for online bg mode");
            // A snapshot holding the bare remote jid, monitoring id, video, activity-log, mute and
            // active-session flags is stored under remoteJid before the video is touched. Because
            // of that order, hasVideo still reflects a running video. onRelease and
            // babyStationRequestsStop remove this entry.
            PbAppState.ParentStationState.ConnectedParentStationState.Builder pbSessionBuilder = PbAppState.ParentStationState.ConnectedParentStationState.newBuilder();
            populateState(pbSessionBuilder);

            final PbAppState.ParentStationState.ConnectedParentStationState state = pbSessionBuilder.build();
            PersistentAppState.getInstance().putConnectedParentStation(remoteJid, state);

            // Video keeps running only in the ACTIVE_PIP state. In any other background state a
            // running video is stopped.
            stopVideoIfNotPip();
            LOGGER.info("Calling guiPrepareOnlineBackgroundMode");
            listeners.notifyListeners(l -> l.prepareOnlineBackgroundMode());
        }

        @Override
        public void onEnterForeground() {

        }

        @Override
        public boolean isPictureInPicture() {
            // Picture-in-picture needs three things: a premium account, background monitoring
            // enabled, and the user default "pictureInPictureModeEnabled", which counts as true
            // when it was never stored.
            boolean premium = CloudAccount.isCurrentPremium();
            boolean pipEnabled = settings.isBackgroundMonitoringEnabled() &&
                    settings.userDefaults.getBooleanOrDefault("pictureInPictureModeEnabled", true);

            // Remote app version must be at least the minimal version of the PIP feature.
            AppVersion minVersion = MonitorsAppVersionFeatures.PICTURE_IN_PICTURE.minVersion;
            // Versions are compared major, then minor, then patch. With a minimum of 3.2.0, a
            // remote app at 3.1.9 fails at the minor step (1 < 2), 4.0.0 passes at the major step,
            // and 3.2.0 passes on patch 0 >= 0.
            boolean versionSupported;
            if (appVersion.major != minVersion.major) {
                versionSupported = appVersion.major > minVersion.major;
            } else if (appVersion.minor != minVersion.minor) {
                versionSupported = appVersion.minor > minVersion.minor;
            } else {
                versionSupported = appVersion.patch >= minVersion.patch;
            }

            if (premium && pipEnabled && versionSupported) {
                // An AtomicBoolean is used because the lambda cannot assign a local variable. If
                // any registered video listener reports a visible full-screen video, the result is
                // true. Without one, picture-in-picture is refused even when all three conditions
                // hold.
                AtomicBoolean fullScreenVideoVisible = new AtomicBoolean(false);
                video.listeners.notifyListeners(listener -> {
                    if (listener.isFullScreenVideoVisible()) {
                        fullScreenVideoVisible.set(true);
                    }
                });
                if (fullScreenVideoVisible.get()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onRelease() {
            LOGGER.fine("restoreFromOnlineBackgroundMode");

            // Removes the snapshot saved in onEnterBackground. Only a PAUSED video is resumed; a
            // video stopped on entering background stays stopped. The UI is told to restore
            // afterwards.
            PersistentAppState.getInstance().removeConnectedParentStation(remoteJid);
            if (video.getVideoState() == ReceiverVideoState.PAUSED) {
                video.resumeVideo();
            }
            listeners.notifyListeners(l -> l.restoreFromOnlineBackgroundMode());
        }

        private void stopVideoIfNotPip() {
            // Shared by onEnterBackground. It checks both the video state and the background mode
            // state, so video that is already stopped or starting is left alone.
            if (video.getVideoState() == ReceiverVideoState.RUNNING &&
                    backgroundOnlineMode.state != ParentToBabySessionBackgroundOnlineMode.State.ACTIVE_PIP) {
                video.stopVideo(true, false);
            }
        }
    };

    /**
     * Both hold absolute epoch milliseconds, or -1 when there was no event. applyBabyStationState
     * sets both, and the start of silence sets lastNoiseTime. updateNoiseAndMotionTimes then hands
     * both to the activity processor.
     */
    public long lastNoiseTime = -1L;
    public long lastMotionTime = -1L;

    /**
     * The callbacks keep stateProxy.currentState.error in step with the manager's errors. State
     * listeners hear about a change only when the reported error differs from the stored one.
     */
    public final ParentStationErrorManager errorManager = new ParentStationErrorManager(new ParentStationErrorManager.ParentStationErrorManagerListener() {
        @Override
        public void onError(ParentStationError error) {
            final ParentStationStateProxy.CurrentState currentState = stateProxy.currentState;
            if (error != currentState.error) {
                currentState.error = error;
                stateProxy.stateListeners.notifyListeners(s -> s.onStateErrorChanged(error));
            }

            // The local notification is shown on every onError call made while in background, even
            // when the error is unchanged and no state listener was notified.
            if (backgroundOnlineMode.state != ParentToBabySessionBackgroundOnlineMode.State.INACTIVE) {
                // Errors are reported as local notifications only while in background.
                InMonitoringLocalPushNotifications.INSTANCE.showError(error);
            }
        }

        @Override
        public void onErrorsCleared() {
            // Once every error is cleared, the ping service is flagged to force a ping.
            pingableService.forcePing.set(true);

            final ParentStationStateProxy.CurrentState currentState = stateProxy.currentState;
            // A null error is sent to listeners only when an error was actually stored, so
            // repeated clears notify nobody.
            if (currentState.error != null) {
                currentState.error = null;
                stateProxy.stateListeners.notifyListeners(parentStationStateUpdateListener ->
                        parentStationStateUpdateListener.onStateErrorChanged(null));
            }
        }
    });

    /**
     * These components are created in field initializers, which run before the constructor body.
     * While they are constructed with this, video, audioReceiver, babyStationSettings and the
     * other fields assigned in the constructor are still null.
     */
    public final ParentStationStateProxy stateProxy = new ParentStationStateProxy();
    public final PushToTalkFunctionality pushToTalk = new PushToTalkFunctionality(this);
    public final ParentToBabySessionBackgroundOfflineMode backgroundOfflineMode = new ParentToBabySessionBackgroundOfflineMode(this);
    public final ParentToBabySessionBackgroundOnlineMode backgroundOnlineMode = new ParentToBabySessionBackgroundOnlineMode(this, this);
    public final ParentStationSettings settings = new ParentStationSettings();
    /**
     * The vibrator's on/off condition is tied to this session. It is updated when the voice state
     * or the background-mode setting changes.
     */
    public final DeviceVibrator vibrator = new DeviceVibrator(new VibrateOnBackgroundCondition(this));
    /**
     * The connected-station UI listeners, notified through a weak, main-thread listener set. They
     * receive WebRTC changes, stop events and background-mode preparation and restore calls.
     */
    public final WeakMainThreadListener<ConnectedParentStationListener> listeners = new WeakMainThreadListener<>();

    /**
     * Registered on the app-wide XMPP connection in the constructor and removed and nulled in
     * release. It maps changes in our own connectivity onto MY_NETWORK_ERROR.
     */
    public XmppConnectionStateListener connectionStateListener = new XmppConnectionStateListener() {
        @Override
        public void onConnectionStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState) {
            if (newState == XmppConnection.XmppConnectionState.CONNECTED) {
                // After a reconnect our network error is removed. If pinging is running, the ping
                // state is reset to OK with a forced ping and fresh timers, so an earlier expiry
                // does not carry over.
                errorManager.removeError(ParentStationError.MY_NETWORK_ERROR);
                if (pingableService.running.get()) {
                    pingableService.pingState = PingableService.PingState.OK;
                    pingableService.forcePing.set(true);
                    pingableService.restartTimers();
                }
            }

            if (newState == XmppConnection.XmppConnectionState.DISCONNECTED) {
                // A disconnect adds MY_NETWORK_ERROR only in SLOW ping mode and only when the last
                // ping state is not OK. In FAST mode, or while pings are healthy, no error is
                // added here.
                if (pingableService.pingMode == PingableService.PingMode.SLOW) {
                    if (pingableService.pingState != PingableService.PingState.OK) {
                        errorManager.addError(ParentStationError.MY_NETWORK_ERROR);
                    }
                }
            }
        }

        @Override
        public void onConnectionError(XmppConnection.XmppConnectionError xmppConnectionError) {
        }
    };

    /**
     * Sent by the baby station in the start response. It is saved in the background snapshot and
     * passed to the lullaby controller.
     */
    public final String monitoringId;

    public final ParentStationVideo video;
    /**
     * Null when commands are disabled in MonitorsConfiguration, which is why release checks it.
     */
    public final ParentStationCommandPlayer commandPlayer;
    /**
     * Non-null only when lullabies are enabled, the device is compatible, and the baby station
     * supports LULLABIES. release and applyBabyStationState both check for null.
     */
    @Nullable
    public final ParentStationLullabyPlayerController lullabyPlayerController;
    public final AudioParentReceiver audioReceiver;
    public final ReceiverMotionHandler motionHandler;
    public final ListeningModeFunctionality listeningMode;

    /**
     * Attached to pingableService in the constructor and removed in release. Ping events drive
     * WebRTC reconnects, network errors and resyncs.
     */
    public PingableService.PingListener pingListener = new PingableService.PingListener() {
        @Override
        public void onPingRoundtrip(PingableService.PingMode mode, float current) {
            WebRtcDirectChannel webRtcDirectChannel = webRtcChannel;
            // Each round-trip doubles as a WebRTC watchdog. Non-connected states are logged, and a
            // CLOSED or DISCONNECTED channel is reopened only when no peer connection is already
            // pending, so two attempts never overlap.
            if (webRtcDirectChannel.connectionState != WebRtcConnectionState.CONNECTED) {
                WebRtcDirectChannel.APP_LOG.logInfo(webRtcDirectChannel.getLogId(), "isConnecting: " +
                        webRtcDirectChannel.peerConnectionPending + ", peerConnectionState: " +
                        webRtcDirectChannel.connectionState);
            }

            boolean needReconnect = !webRtcDirectChannel.peerConnectionPending && (webRtcDirectChannel.connectionState == WebRtcConnectionState.CLOSED ||
                    webRtcDirectChannel.connectionState == WebRtcConnectionState.DISCONNECTED);

            if (needReconnect) {
                webRtcChannel.initiateConnection();
            }

            if (LOG_LEVEL.isEnabled()) {
                LOGGER.fine("Ping timer roundtrip - mode " + mode + ", latency: " + current);
            }
        }

        @Override
        public void onPingExpired(PingableService.PingMode mode) {
            LOGGER.warning("Ping timer expired!" + mode);
            // FAST mode is the mode set while WebRTC is connected. When its ping expires, the
            // channel is closed unless it is already CLOSED, and a later round-trip can reopen it
            // through the check above.
            if (mode == PingableService.PingMode.FAST) {
                LOGGER.warning("Close WEBRtc because no PONG from BS!");
                if (webRtcChannel.connectionState != WebRtcConnectionState.CLOSED) {
                    webRtcChannel.closeConnection();
                }
            }

            if (mode == PingableService.PingMode.SLOW) {
                // If slow ping fails, then our internet connection is disconnected or baby station
                // internet connection is disconnected.
                if (AppSession.getInstance().xmppClient.xmppConnection.isConnected()) {
                    // Our own XMPP connection still being up means the fault is on the baby
                    // station's side, so HIS_NETWORK_ERROR is chosen. Otherwise MY_NETWORK_ERROR
                    // is added.
                    errorManager.addError(ParentStationError.HIS_NETWORK_ERROR);
                } else {
                    errorManager.addError(ParentStationError.MY_NETWORK_ERROR);
                }
            }
        }

        @Override
        public void onPingRecovered() {
            // Both network errors are cleared before the sync request goes out.
            errorManager.removeErrorsIf(error -> error == ParentStationError.HIS_NETWORK_ERROR ||
                    error == ParentStationError.MY_NETWORK_ERROR);
            // Force sync with baby station when baby station restores connection.
            syncFromStation();
        }

        @Override
        public void onPingBackOk(PingableService.PingMode mode) {
            LOGGER.warning("Ping timer back ok! " + mode);
            // Only flags a forced ping. Errors are cleared in onPingRecovered.
            pingableService.forcePing.set(true);
        }
    };

    /**
     * Estimated moment monitoring began on the baby station, computed in the constructor. It seeds
     * the activity log, night mode, the rating helper and the initial state update time.
     */
    public final long startTime;
    /**
     * Moment this session object was created. updateStationDevice sorts sibling sessions by it to
     * hand out letters.
     */
    public final long connectedTime;
    public final InMonitoringActivityLogFunctionality activityLogFunctionality;
    public final NightModeFunctionality nightMode;
    public final RemoteBabyStationSettings babyStationSettings;
    /**
     * Registered as a listener on backgroundOfflineMode in the constructor, and removed and nulled
     * in release.
     */
    public StationStateSaver stateSaver;

    public ParentToBabySession(ParentStation parentStation, Jid monitoringJid, MonitorsRpcResponses.StartMonitoringRpcResponse response) {
        // The baby station's version info and supported feature list come from the sender
        // configuration in the start response.
        super(parentStation, monitoringJid, response.getSenderConfiguration().getVersionInfo(),
                response.getSenderConfiguration().getSupportedFeaturesList());

        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("Starting parent to BS " + monitoringJid);
        }

        // Wraps the start response so the same applyBabyStationState path used for later updates
        // can apply it at the end of the constructor.
        final BabyStationState babyStationState = new BabyStationState(response);

        this.monitoringId = response.getMonitoringId();
        // Built before the camera setup below, which fills video.cameraManager.
        this.video = new ParentStationVideo(this, webRtcChannel, getDevice(), supportedFeatures);

        final MonitorsConfiguration configuration = MonitorsConfiguration.getInstance();
        if (configuration.commandsEnabled) {
            this.commandPlayer = new ParentStationCommandPlayer(this, getDevice(), eventBus);
        } else {
            this.commandPlayer = null;
        }

        if (configuration.lullabiesEnabled && getDevice().isCompatible() && supportedFeatures.isSupported(PbComm.SupportedFeaturesType.LULLABIES)) {
            this.lullabyPlayerController = new ParentStationLullabyPlayerController(this, this.monitoringId, getDevice());
        } else {
            this.lullabyPlayerController = null;
        }

        // The audio receiver is tied to the resource part of the monitoring jid.
        this.audioReceiver = new AudioParentReceiver(monitoringJid.getResource());
        this.motionHandler = new ReceiverMotionHandler(new ParentSessionCallbacks(this));
        this.listeningMode = new ListeningModeFunctionality(this, audioReceiver.state);

        this.backgroundOnlineMode.listeners.setListener(backgroundOnlineListener);
        // The ping service is created and its listener attached here, but pinging starts only in
        // onAttached.
        this.pingableService = new PingableService(this);
        this.pingableService.listeners.addListener(pingListener);
        this.audioReceiver.listeners.addListener(new AudioParentRecieverListener() {

            @Override
            public void onCurrentVolume(double currentVolume) {
                // The level is always stored, but listening-mode listeners are notified only while
                // listening is on.
                listeningMode.level = currentVolume;
                if (listeningMode.listening) {
                    listeningMode.listeners.notifyListeners(l -> l.onVolumeChanged(listeningMode));
                }
            }

            @Override
            public void onVoiceStateChanged(VoiceState state) {
                final ParentStationStateProxy.CurrentState currentState = stateProxy.currentState;

                // Reset the volume once the noise is over.
                if (state != VoiceState.NOISY && currentState.voiceState == VoiceState.NOISY) {
                    currentState.level = 0.0;
                    stateProxy.stateListeners.notifyListeners(s -> s.onVolumeChanged(0.0));
                }

                // The new voice state is stored only after the noise-end reset above has compared
                // it with the old one.
                currentState.voiceState = state;

                stateProxy.notifyStateChanged();

                // SILENT marks the end of a noise, so lastNoiseTime records when the noise stopped
                // rather than when it started.
                if (state == VoiceState.SILENT) {
                    lastNoiseTime = System.currentTimeMillis();
                    LOGGER.info("Update last NOISE to " + lastNoiseTime);
                    updateNoiseAndMotionTimes();
                }

                // Vibration is switched on for NOISY and off for SILENT. Any other voice state
                // leaves it as it is.
                if (state == VoiceState.NOISY) {
                    vibrator.vibrationEnabled = true;
                    vibrator.update();
                } else if (state == VoiceState.SILENT) {
                    vibrator.vibrationEnabled = false;
                    vibrator.update();
                }
            }

            @Override
            public void onAudioResumed() {
                // Audio interruptions on this device are tracked as MY_AUDIO_INTERRUPTION, added
                // and removed as the player reports them.
                errorManager.removeError(ParentStationError.MY_AUDIO_INTERRUPTION);
            }

            @Override
            public void onAudioInterrupted() {
                errorManager.addError(ParentStationError.MY_AUDIO_INTERRUPTION);
            }

            @Override
            public void onNoiseVolume(double volume) {
                final ParentStationStateProxy.CurrentState currentState = stateProxy.currentState;
                // Noise volume is applied only while NOISY, so once the reset above sets the level
                // to 0, it stays there until the next noise.
                if (currentState.voiceState == VoiceState.NOISY) {
                    currentState.level = volume;
                    stateProxy.stateListeners.notifyListeners(s -> s.onVolumeChanged(volume));
                }
            }
        });
        // Turning background mode on or off makes the vibrator re-check its background condition.
        this.settings.listeners.setListener(new ParentStationSettings.BackgroundModeSettingsChangedListener() {
            @Override
            public void onBackgroundModeEnabled() {
                vibrator.update();
            }

            @Override
            public void onBackgroundModeDisabled() {
                vibrator.update();
            }
        });

        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("Start latency: " + response.getLatency());
        }

        // Goes back from now by half the measured round-trip latency and by the monitoring time
        // the baby station reports. For example, now = 100000, latency = 400 and monitoringTime =
        // 60000 give 100000 - 200 - 60000 = 39800.
        this.startTime = System.currentTimeMillis() - response.getLatency() / 2 - response.getMonitoringTime();
        this.stateProxy.currentState.lastUpdateTime = this.startTime;

        this.connectedTime = System.currentTimeMillis();

        this.activityLogFunctionality = new InMonitoringActivityLogFunctionality(this, this.startTime);
        this.nightMode = new NightModeFunctionality(this, startTime, stateProxy, audioReceiver.state);

        // Remote settings start from the response and get the avatar listener and send provider.
        // applyBabyStationState at the end applies the same remote settings once more.
        babyStationSettings = new RemoteBabyStationSettings(babyStationState.builder.getRemoteSettings(), getDevice());
        babyStationSettings.addListener(settingsListener);
        babyStationSettings.sendProvider = new ParentSessionCallbacks(this);

        // Camera Initialization
        final PbComm.DataSenderStationConfiguration senderConfiguration = response.getSenderConfiguration();
        List<PbComm.CameraInfo> availableCameras = senderConfiguration.getAvailableCamerasList();
        String selectedCameraId = senderConfiguration.getSelectedCameraId();
        // The camera count comes from the separate numberOfCameras field, not from the size of the
        // camera list.
        int numberOfCameras = senderConfiguration.getNumberOfCameras();

        final StationCameraManager videoCameraManager = video.cameraManager;
        final List<Camera> cameras = new ArrayList<>();
        // Each CameraInfo from the response is wrapped in a Camera and handed to the camera
        // manager with the selected camera id.
        for (PbComm.CameraInfo cameraInfo : availableCameras) {
            cameras.add(new Camera(cameraInfo));
        }
        videoCameraManager.setCameras(selectedCameraId, cameras);
        videoCameraManager.count = numberOfCameras;

        stateSaver = new StationStateSaver(this);
        this.backgroundOfflineMode.listeners.addListener(stateSaver);

        // The app-wide XMPP connection outlives this session, so release has to remove this
        // listener.
        AppSession.getInstance().xmppClient.xmppConnection.stateListeners.addListener(connectionStateListener);

        // Runs after the settings, video and lullaby controller exist because it uses all of them.
        // updateStationDevice comes last because its sibling lookup needs babyStationSettings.
        applyBabyStationState(babyStationState);

        updateStationDevice();
    }

    @Override
    public void release() {
        // Unregistering from the event bus first stops the @Subscribe handlers from running
        // against components that are being released.
        eventBus.unregister(this);
        vibrator.release();
        listeners.release();
        video.release();
        if (commandPlayer != null) {
            commandPlayer.release();
        }
        if (lullabyPlayerController != null) {
            lullabyPlayerController.release();
        }
        // The settings listener is removed before the settings object is released.
        babyStationSettings.listeners.removeListener(settingsListener);
        babyStationSettings.release();
        pushToTalk.release();
        listeningMode.release();
        stateProxy.release();
        audioReceiver.release();
        motionHandler.release();
        // The ping listener is removed before the service is released, so a late ping event cannot
        // reach the session.
        pingableService.listeners.removeListener(pingListener);
        pingableService.release();
        errorManager.release();
        activityLogFunctionality.release();
        nightMode.release();

        // The state saver is unhooked before the offline mode it listens to is released.
        backgroundOfflineMode.listeners.removeListener(stateSaver);
        backgroundOfflineMode.release();
        backgroundOnlineMode.release();
        settings.release();

        // Stop listening for connection state changes
        final XmppConnection xmppConnection = AppSession.getInstance().xmppClient.xmppConnection;
        // Removes this listener from the app-wide connection, then drops the reference along with
        // the other listener fields before the base class releases.
        xmppConnection.stateListeners.removeListener(this.connectionStateListener);
        connectionStateListener = null;

        pingListener = null;

        stateSaver = null;
        settingsListener = null;
        backgroundOnlineListener = null;
        super.release();
    }

    @Override
    public
    @Nonnull
    HashMap<String, String> getDebugState() {
        HashMap<String, String> state = super.getDebugState();
        String clazz = this.getClass().getSimpleName();
        String full = clazz + "#" + hashCode() + ".currentStationState";
        // The debug entry is keyed like "ParentToBabySession#12345.currentStationState". The state
        // is built as background whenever the online background mode is not INACTIVE, and only its
        // monitoring mode name is recorded.
        final PbComm.ParentStationState currentStationState = CurrentParentStationState.buildState(backgroundOnlineMode.state != ParentToBabySessionBackgroundOnlineMode.State.INACTIVE);
        state.put(full, currentStationState.getMonitoringMode().name());
        return state;
    }

    @Override
    public void onAttached() {
        // Audio playback starts on every attach. compareAndSet ensures the ping schedule, its
        // start time and the ping timer are set up only when pinging is not already running.
        audioReceiver.player.start(audioReceiver.state, new ParentSessionCallbacks(this));
        if (pingableService.running.compareAndSet(false, true)) {
            pingableService.startTime = new Date().getTime();
            pingableService.schedule(pingableService.pingMode);
            pingableService.pingTimer.start();
        }
    }

    @Override
    public void onRosterChanged() {
        // Roster changes can change device details, so the device label is rebuilt.
        updateStationDevice();
    }

    @Override
    public void onDetached() {
        // onDetached runs at most once because of released. disconnectFromBabyStation calls it as
        // well.
        if (released) {
            return;
        }
        released = true;
        // Timers are stopped only if pinging was running. compareAndSet makes a second stop a
        // no-op.
        if (pingableService.running.compareAndSet(true, false)) {
            pingableService.pingTimer.stop();
            pingableService.timeoutTimer.stop();
        }
        audioReceiver.player.stop(audioReceiver.state, null);
    }

    @Override
    public void onWebRtcConnectionChanged(boolean isConnected) {
        LOGGER.info("WebRTC connection to " + StringUtils.anonymize(remoteJid.toString()) +
                " changed to " + isConnected);

        // UI listeners, push-to-talk and video hear the change before the ping mode switches.
        listeners.notifyListeners(listener -> listener.onWebRtcConnectionChanged(isConnected));
        pushToTalk.onWebRtcConnectionChanged(isConnected);
        video.onWebRtcConnectionChanged(isConnected);

        // FAST pinging is used while WebRTC is connected and SLOW pinging otherwise. The mode
        // decides how pingListener handles expiry and how a disconnect is reported.
        if (isConnected) {
            pingableService.setPingMode(PingableService.PingMode.FAST);
        } else {
            pingableService.setPingMode(PingableService.PingMode.SLOW);
        }
    }

    /**
     * Sorts the sessions that share this avatar by connectedTime and uses this session's position
     * as its letter. For example, with siblings connected at 100, 200 and 300 and this session at
     * 200, the index is 1, giving "B", and isDuplicate is true because there are three. If this
     * session is not in the list, the letter is empty.
     */
    public void updateStationDevice() {
        final XmppDevice device = getDevice();

        final List<Long> connectedTime = getSiblingSessions().stream()
                .sorted(Comparators.BY_CONNECTED_TIME)
                .map(session -> session.connectedTime)
                .collect(Collectors.toList());

        // index of session in affected list
        int i = 0;

        int index = -1;
        // Matching is by connectedTime value, so the first sibling with an equal time sets the
        // index.
        for (long siblingConnectedTime : connectedTime) {
            if (siblingConnectedTime == this.connectedTime) {
                index = i;
                break;
            }
            i++;
        }

        final String letterIfDuplicate;
        if (index == -1) {
            letterIfDuplicate = "";
        } else {
            letterIfDuplicate = Character.toString("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(index));
        }

        // At least two sessions sharing the avatar mark the device as a duplicate, whatever letter
        // was chosen.
        final boolean isDuplicate = getSiblingSessions().size() >= 2;

        final StationDevice stationDevice = new StationDevice(device, letterIfDuplicate, isDuplicate);
        stateProxy.currentState.device = stationDevice;
        stateProxy.stateListeners.notifyListeners(s -> s.onStationDeviceChanged(stationDevice));
    }

    /**
     * babyStationSettings is final but is still null until the constructor assigns it. In that
     * window a non-fatal exception is logged and no siblings are returned.
     */
    public List<ParentToBabySession> getSiblingSessions() {
        if (babyStationSettings == null) {
            CrashlyticsLogger.logException(new IllegalStateException("babyStationSettings is null"));
            return Collections.emptyList();
        }
        DbAvatar avatar = babyStationSettings.getAvatar();

        // Siblings are every session of the station whose remote settings report an avatar equal
        // to this one's.
        return station.getSessions().stream()
                .filter(session -> session.babyStationSettings.isAvatarEqualsTo(avatar))
                .collect(Collectors.toList());
    }

    @ObjectiveCName("addStateListener:")
    public void addStateListener(ParentStationStateProxy.UpdateListener listener) {
        // Adding goes through the proxy's addUpdateListener, while removing goes straight to its
        // listener set.
        this.stateProxy.addUpdateListener(listener);
    }

    @ObjectiveCName("removeStateListener:")
    public void removeStateListener(ParentStationStateProxy.UpdateListener listener) {
        this.stateProxy.stateListeners.removeListener(listener);
    }

    /**
     * Marks the session as destroying and detaches it, which stops audio and pinging, then sends a
     * stop RPC. finish runs on both response and error, so the session is always removed and the
     * callback always fires, even when the RPC fails.
     */
    public void disconnectFromBabyStation(@Nullable final ParentStationStopReason stopReason,
                                          @Nullable final DisconnectFromBabyStationCallback callback) {

        LOGGER.info("Start disconnect from BS " +
                StringUtils.anonymize(remoteJid.toString()) + " for reason " + stopReason);
        connectionState = ConnectionState.INITIALIZING_OR_DESTROYING;
        onDetached();

        final MonitorsRpcRequests.StopMonitoringRpcRequest request = new MonitorsRpcRequests.StopMonitoringRpcRequest();
        final ParentToBabySession self = this;
        request.setCallback(new IRpcRequestCallback<MonitorsRpcResponses.StopMonitoringRpcResponse>() {
            @Override
            public void onResponse(MonitorsRpcResponses.StopMonitoringRpcResponse response) {
                // A full result is built from the response only for a compatible device.
                // Otherwise, and on RPC error, an empty StopMonitoringResult is used.
                if (getDevice().isCompatible()) {
                    final StopMonitoringResult result = new StopMonitoringResult(response);
                    finish(result);
                } else {
                    final StopMonitoringResult result = new StopMonitoringResult();
                    finish(result);
                }
            }

            @Override
            public void onError(RpcException e) {
                final StopMonitoringResult result = new StopMonitoringResult();
                finish(result);
            }

            private void finish(StopMonitoringResult result) {
                // The session leaves the station before the active-session switch and the listener
                // notifications below run.
                station.removeSession(self);

                // With a null stop reason, the UI and multi-station notifications and the
                // active-session switch are skipped. The callback, rating and finished marking
                // still run.
                if (stopReason != null) {
                    // First notify to PS.
                    listeners.notifyListeners(l -> l.onStopped(stopReason));

                    // Then notify MultiParentStation, switching the active session if needed.
                    MultiParentStation multiParentStation = station.multiParentStation;
                    if (isActiveSession()) {
                        multiParentStation.updateSessionForDisplayType(multiParentStation.getFirstSession());
                    }
                    multiParentStation.listeners.notifyListeners(l -> l.onSessionStopped(self, stopReason));
                }

                if (callback != null) {
                    callback.onDisconnected(result);
                }

                // The rating helper receives startTime, the estimated start of monitoring on the
                // baby station.
                RatingHelper.getInstance().onMonitoringFinished(startTime);

                MonitorsAppState.getInstance().markMonitoringFinished();

                LOGGER.info("Start disconnect from BS " + StringUtils.anonymize(remoteJid.toString()) +
                        " finished");
            }
        });
        sendRpcRequest(request);
    }

    public
    @Nonnull
    InMonitoringActivityLogFunctionality getActivityLogFunctionality() {
        return activityLogFunctionality;
    }

    public
    @Nonnull
    ParentStationStateProxy.CurrentState getCurrentState() {
        return stateProxy.currentState;
    }

    public void removeUpdateListener(ParentStationStateProxy.UpdateListener listener) {
        // Removes the listener directly from the proxy's listener set, as removeStateListener does
        // through removeListener.
        stateProxy.stateListeners.remove(listener);
    }

    public boolean isActiveSession() {
        // Compares by identity with the multi-station's current session.
        return station.multiParentStation.currentSession == this;
    }

    public
    @Nonnull
    ParentStationVideo getVideo() {
        return video;
    }

    public void updateNoiseAndMotionTimes() {
        // ifPresent makes both updates no-ops when the proxy has no activity processor. A value of
        // -1 is passed through unchanged.
        final Long noise = this.lastNoiseTime;
        stateProxy.activityProcessor.ifPresent(recentActivity -> recentActivity.setLastNoiseMillis(noise));

        final Long motion = this.lastMotionTime;
        stateProxy.activityProcessor.ifPresent(recentActivity -> recentActivity.setLastMotionMillis(motion));
    }

    public void populateState(PbAppState.ParentStationState.ConnectedParentStationState.Builder pbSessionBuilder) {
        // The jid is stored bare, without its resource.
        final String remoteJidAsBare = remoteJid.toBareString();
        pbSessionBuilder.setRemoteJid(remoteJidAsBare);
        pbSessionBuilder.setMonitoringId(monitoringId);
        // A PAUSED video still counts as having video, so the snapshot keeps video that background
        // mode paused.
        final boolean hasVideo = video.getVideoState() == ReceiverVideoState.RUNNING ||
                video.getVideoState() == ReceiverVideoState.PAUSED;
        pbSessionBuilder.setHasVideo(hasVideo);

        final boolean hasActivityLog = activityLogFunctionality.loaded;
        pbSessionBuilder.setHasActivityLog(hasActivityLog);
        final boolean isMuted = audioReceiver.state.muted;
        pbSessionBuilder.setIsMuted(isMuted);
        final boolean isActiveSession = this.isActiveSession();
        pbSessionBuilder.setIsActiveSession(isActiveSession);
    }

    /**
     * Called when the shown session or the display type changes: the video follows whether this
     * session is the active one.
     */
    public void updateVideoStream() {
        stopVideoIfInactive();
    }

    public void stopVideoIfInactive() {
        // Only inactive sessions stop their video, and only when it is RUNNING or STARTING. The
        // active session's video is never touched here.
        if (!isActiveSession()) {
            if (video.getVideoState() == ReceiverVideoState.RUNNING ||
                    video.getVideoState() == ReceiverVideoState.STARTING) {
                video.stopVideo(true, true);
            }
        }
    }

    @ObjectiveCName("setMuted:")
    public void setMuted(boolean value) {
        // Muting applies to both audio playback and the error manager. The analytics event is
        // logged for mute and unmute alike.
        audioReceiver.state.muted = value;
        errorManager.muted = value;

        AnalyticsEventLogger.getInstance().logEvent("feature_mute");
    }

    public void syncFromStation() {
        // Without STATION_SYNC support nothing is sent. Otherwise the parent's current state goes
        // to the baby station, and its reply is applied through applyBabyStationState.
        if (!supportedFeatures.isSupported(PbComm.SupportedFeaturesType.STATION_SYNC)) {
            return;
        }
        LOGGER.info("PS <> BS sync - " + supportedFeatures.isSupported(PbComm.SupportedFeaturesType.STATION_SYNC));
        PbComm.ParentStationState pbParentStationState =
                CurrentParentStationState.buildState(backgroundOnlineMode.state != ParentToBabySessionBackgroundOnlineMode.State.INACTIVE);

        MonitorsRpcRequests.SyncFromPSRpcRequest syncRequest = new MonitorsRpcRequests.SyncFromPSRpcRequest(pbParentStationState);
        syncRequest.setCallback(new IRpcRequestCallback<MonitorsRpcResponses.SyncFromBSRpcResponse>() {
            @Override
            public void onResponse(MonitorsRpcResponses.SyncFromBSRpcResponse response) {
                applyBabyStationState(response.getBabyStationState());
            }


            @Override
            public void onError(RpcException e) {
                // A failed sync is only logged. It is not retried and adds no error.
                LOGGER.warning("Sync failed - " + e);
            }
        });

        this.sendRpcRequest(syncRequest);
    }

    public void applyBabyStationState(BabyStationState babyStationState) {
        // Remote settings are applied on every state update, which can trigger the avatar handling
        // in settingsListener.
        babyStationSettings.applyRemoteSettings(babyStationState.builder.getRemoteSettings(),
                getDevice());

        // Battery status, lullaby state and flashlight state are each applied only when the update
        // carries them.
        if (babyStationState.builder.getBatteryStatus() != null) {
            stateProxy.updateBatteryStatus(new BatteryStatus(babyStationState.builder.getBatteryStatus()));
        }

        // The baby station reports how long ago the last noise and motion happened, negative when never.
        final long lastNoise = babyStationState.builder.getLastNoise();
        // The ages are turned into absolute times. A noise 5000 ms ago, with now = 1000000, gives
        // 995000, and 0 gives now. Any negative value becomes -1.
        this.lastNoiseTime = lastNoise < 0L ? -1L : System.currentTimeMillis() - lastNoise;
        final long lastMotion = babyStationState.builder.getLastMotion();
        this.lastMotionTime = lastMotion >= 0L ? System.currentTimeMillis() - lastMotion : -1L;
        updateNoiseAndMotionTimes();

        if (babyStationState.builder.getLullabyPlayerState() != null &&
                lullabyPlayerController != null) {
            lullabyPlayerController.handlePlayerStateMessage(new MonitorsMessages.LullabyPlayerStateMessage(
                    babyStationState.builder.getLullabyPlayerState()));
        }

        // Flashlight state is taken only while video is RUNNING. Otherwise it is dropped.
        if (babyStationState.builder.getCameraAndFlashlightState() != null &&
                video.getVideoState() == ReceiverVideoState.RUNNING) {
            video.cameraManager.flashlight.updateState(babyStationState.builder.getCameraAndFlashlightState());
        }

        PbComm.MotionDetectorState motionDetectorState = babyStationState.builder.getMotionDetectorState();

        PbComm.MotionDetectorState.DetectorStateType state = motionDetectorState.getState();
        // The motion detector problem is rebuilt and sent to listeners on every state update, even
        // when unchanged.
        final ParentStationStateProxy.MotionDetectorProblem problem = new ParentStationStateProxy.MotionDetectorProblem(state);
        stateProxy.currentState.motionDetectorProblem = problem;
        stateProxy.stateListeners.notifyListeners(s -> s.onMotionDetectorProblem(problem));

    }

    @Subscribe
    public void babyStationRequestsStop(MonitorsRpcRequests.StopMonitoringFromBabyRpcRequest request) {
        System.out.println("babyStationRequestsStop");
        LOGGER.info("Stop from BS RPC");
        // The RPC is answered with an empty response before any local cleanup. The UI then hears
        // about the stop before the session is removed and its background snapshot dropped.
        request.response(new CommonRpcResponses.EmptyRpcResponse());
        // Report that BS initiated this event.
        listeners.notifyListeners(l -> l.onStopRequestedByBabyStation(request));

        this.station.removeSession(this);
        PersistentAppState.getInstance().removeConnectedParentStation(remoteJid);

        MultiParentStation multiParentStation = station.multiParentStation;

        final ParentStationStopReason stopReason;
        PbComm.StopFromBSRpcReasonCode rpcStopReason = request.pb.getReason();
        // A scheduler stop maps to BABY_STATION_SCHEDULED_STOP. Every other reason code maps to
        // BABY_STATION_STOP.
        if (rpcStopReason == PbComm.StopFromBSRpcReasonCode.STOP_REASON_SCHEDULER_STOP) {
            stopReason = ParentStationStopReason.BABY_STATION_SCHEDULED_STOP;
        } else {
            stopReason = ParentStationStopReason.BABY_STATION_STOP;
        }

        // Then notify MultiParentStation, switching the active session if needed.
        if (isActiveSession()) {
            multiParentStation.updateSessionForDisplayType(multiParentStation.getFirstSession());
        }
        multiParentStation.listeners.notifyListeners(l -> l.onSessionStopped(this, stopReason));

        RatingHelper.getInstance().onMonitoringFinished(startTime);

        MonitorsAppState.getInstance().markMonitoringFinished();
    }

    @Subscribe
    public void handleRemoteSettingsMessage(MonitorsMessages.DataRemoteSettingsMessage msg) {
        final PbComm.DataRemoteSettings remoteSettingsMessage = msg.getPb();
        // Settings pushed by the baby station go through the same applyRemoteSettings path as
        // state updates.
        babyStationSettings.applyRemoteSettings(remoteSettingsMessage,
                getDevice());
    }

    @Subscribe
    public void handleBabyStationStateUpdate(MonitorsMessages.BabyStationStateUpdateMessage msg) {
        // A state update also proves the data connection works. If either ping mode had expired,
        // both network errors are cleared and, when pinging runs, the ping state is reset as on
        // reconnect.
        applyBabyStationState(new BabyStationState(msg.getPb()));

        // Report back to PS data connection to BS is OK.
        final PingableService.PingState pingState = pingableService.pingState;
        if (pingState == PingableService.PingState.EXPIRED_FAST || pingState == PingableService.PingState.EXPIRED_SLOW) {
            errorManager.removeErrorsIf(error -> error == ParentStationError.HIS_NETWORK_ERROR ||
                    error == ParentStationError.MY_NETWORK_ERROR);
            if (pingableService.running.get()) {
                pingableService.pingState = PingableService.PingState.OK;
                pingableService.forcePing.set(true);
                pingableService.restartTimers();
            }
        }
    }


    @Subscribe
    public void handleBatteryStatusMessage(CommonMessages.BatteryStatusMessage msg) {
        // Battery messages go to the same updateBatteryStatus path as battery status inside state
        // updates.
        final BatteryStatus status = new BatteryStatus(msg.getPb());
        stateProxy.updateBatteryStatus(status);
    }

    @Subscribe
    private void handleAudioStateMessage(CommonMessages.SenderStationAudioStateMessage msg) {
        LOGGER.info("Audio error message: " + msg.getState() + " from " + StringUtils.anonymize(remoteJid.toString()));
        switch (msg.getState()) {
            case STOPPED:
                // A stop is classed by its interruption reason. Only BUILT_IN_MIC_MUTED gets its
                // own error, and every other reason adds the default one.
                if (msg.getInterruptionReason() != PbComm.SenderStationAudioStateMessage.InterruptionReason.BUILT_IN_MIC_MUTED) {
                    errorManager.addError(ParentStationError.HIS_AUDIO_INTERRUPTION_DEFAULT);
                } else {
                    errorManager.addError(ParentStationError.HIS_AUDIO_INTERRUPTION_BUILT_IN_MIC_MUTED);
                }
                break;
            case AUDIO_LOST_TEMPORARLY:
                // Temporary audio loss leaves the stopped-audio errors as they are.
                break;
            case AUDIO_ON_AGAIN:
                // Audio running again clears both stopped-audio errors. Other states change
                // nothing.
                errorManager.removeErrorsIf(error -> error == ParentStationError.HIS_AUDIO_INTERRUPTION_DEFAULT ||
                        error == ParentStationError.HIS_AUDIO_INTERRUPTION_BUILT_IN_MIC_MUTED);
                break;
        }
    }

    @Subscribe
    private void handleAppStateMessage(MonitorsMessages.AppStateMessage msg) {
        LOGGER.info("App state message: " + msg.getState() + " from " + StringUtils.anonymize(remoteJid.toString()));
        switch (msg.getState()) {
            // The baby station going to background adds HIS_BACKGROUND_INTERRUPTION and returning
            // to foreground removes it. Other app states are ignored.
            case BACKGROUND:
                errorManager.addError(ParentStationError.HIS_BACKGROUND_INTERRUPTION);
                break;
            case FOREGROUND:
                errorManager.removeError(ParentStationError.HIS_BACKGROUND_INTERRUPTION);
                break;
        }
    }

    @Subscribe
    public void processMotionPacket(CommonMessages.MotionInfoPacket packet) {
        // Each motion packet pushes HIGH into the motion state machine. Nothing in the packet
        // itself is read.
        motionHandler.stateMachine.pushState(EventState.HIGH);
    }

    @Subscribe
    public void processAudioPacket(CommonMessages.AudioPacket packet) {
        // Audio packets go straight to the receiver, which reports volume and voice-state changes
        // through the listener set up in the constructor.
        audioReceiver.processAudioPacket(packet);
    }

    @Override
    public boolean isFromRemoteJid(AbstractItem item) {
        // A message from the remote jid is accepted only while the connection is ONLINE and
        // background offline mode is not starting. Otherwise it is logged and dropped. Messages
        // from other jids are rejected without logging.
        if (super.isFromRemoteJid(item)) {
            boolean isOnline = !backgroundOfflineMode.starting &&
                    connectionState == ConnectionState.ONLINE;
            if (isOnline) {
                return true;
            } else {
                LOGGER.info("Discard message " + PBDebug.toDebugString(item.asEnvelope()) +
                        ": ofstarting:" + backgroundOfflineMode.starting + ", connectionState:" +
                        connectionState);
            }
        }
        return false;
    }

    public enum FocusMode {FOCUSED, UNFOCUSED, DASHBOARD}

}
