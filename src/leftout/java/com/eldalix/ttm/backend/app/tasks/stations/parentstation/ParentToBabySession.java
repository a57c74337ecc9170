/*
 * Runs the parent side of one monitoring session with a remote baby station, built from the
 * start-monitoring RPC response. The constructor wires together video, the audio receiver, the
 * ping service, remote settings, the error manager and the background modes. It registers
 * listeners on the shared XMPP connection and the cloud account, applies the initial baby station
 * state and starts a proxy update timer. Bus messages and RPCs from the baby station then update
 * stateProxy, and its changes reach UI listeners through tasks posted to the main thread. Teardown
 * is beginDestroy, which stops pinging and audio once, followed by release, which removes the
 * registered listeners and releases each component before the superclass.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.AppState;
import com.eldalix.ttm.backend.app.PersistentAppState;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnectionStateListener;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountListener;
import com.eldalix.ttm.backend.app.tasks.commands.ParentStationCommandPlayer;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.stations.StationAvatar;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationState;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.DisconnectFromBabyStationCallback;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.BabyStationSettingsListener;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.RemoteBabyStationSettings;
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus;
import com.eldalix.ttm.backend.app.tasks.stations.camera.Camera;
import com.eldalix.ttm.backend.app.tasks.stations.camera.StationCameraManager;
import com.eldalix.ttm.backend.app.tasks.stations.p2.PingableService;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcDirectChannel;
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.app.utils.AppLog;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.DeviceVibrator;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.RatingHelper;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.model.DbAvatar;

import uitasks.ConnectionChangedTask;
import uitasks.StateUpdateTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import sessionevents.CloudAccountEvents;

import channeltasks.SimpleCallback;

import sessiontasks.FreeTimeUpdateTask;
import sessiontasks.ItemSubmitTask;
import sessiontasks.LevelUpdateTask;
import sessiontasks.ListenerCallback;
import sessiontasks.OfflineSaveStateListener;
import sessiontasks.ParentStationAction;
import sessiontasks.ParentStationEvent;
import sessiontasks.ProxyUpdateTask;
import sessiontasks.VibratorListener;

import pb.PbAppState;
import pb.PbComm;

/**
 * Callbacks from audio, ping, XMPP and error components write stateProxy fields directly, then
 * post a StateUpdateTask, LevelUpdateTask or similar task so the UI-facing copy changes on the
 * main thread.
 */
public class ParentToBabySession extends AbstractConnectedSession<ParentStation> {

    /**
     * Every isVerbose() check in this class reads this level, so it decides whether the fine-level
     * start, latency and ping messages are logged at all.
     */
    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ParentToBabySession.class, LOG_LEVEL.level);

    /**
     * Set once by beginDestroy and never cleared here, so the ping stop and audio engine stop run
     * at most once, even if onDetached and sendStopMonitoring both trigger destruction.
     */
    public boolean destroying;
    /**
     * Wall-clock milliseconds of the last noise, or -1 when the baby station reports none;
     * applyBabyStationState derives it from a reported age, a switch to SILENT resets it to now,
     * and updateLastSeen reads it.
     */
    public long lastNoiseTime;
    /**
     * Once remote settings load, the stored avatar is used if present, otherwise a default one;
     * the proxy field is set before the main-thread task is posted, so registerUpdateListener
     * replays the new avatar too.
     */
    public BabyStationSettingsListener settingsListener = new BabyStationSettingsListener() {
        @Override
        public void onSettingsLoaded() {
            DbAvatar avatar = remoteSettings.findAvatar();
            ParentStationStateProxy s = stateProxy;
            StationAvatar stationAvatar;
            if (avatar != null) {
                stationAvatar = new StationAvatar(avatar);
            } else {
                stationAvatar = StationAvatar.createDefault();
            }
            s.state.avatar = stationAvatar;
            PlatformThreading.runOnMainThread(new StateUpdateTask(s, stationAvatar));

            // The activity log is re-requested only if it has already become ready; otherwise
            // nothing is requested from here.
            if (activityLog.ready) {
                activityLog.requestActivityLog(null, false);
            }
        }

        @Override
        public void onMicSensitivityChanged(@Nonnull MicSensitivityLevel level) {

        }

        @Override
        public void onMicRangeChanged(float range) {

        }
    };
    /**
     * Hooked into onlineMode.listenerHolder by the constructor and nulled in release after
     * onlineMode is released.
     */
    public ParentToBabySessionBackgroundOnlineMode.Listener onlineModeListener = new ParentToBabySessionBackgroundOnlineMode.Listener() {
        @Override
        public void onEnterOnlineBackgroundMode() {
            LOGGER.info("Prepare for online bg mode");
            PbAppState.ConnectedParentStationState.Builder builder = PbAppState.ConnectedParentStationState.newBuilder();

            // The builder is filled while video may still be running, so configurationReceived
            // records the pre-background video state before the stopVideo call below changes it.
            fillConnectedStateBuilder(builder);

            // The snapshot is keyed by remoteJid; saveStationState removes the entry under the
            // same key.
            PersistentAppState.getInstance().putConnectedParentStation(remoteJid, (PbAppState.ConnectedParentStationState) builder.g());
            LOGGER.info("isVideoReceivingRunning? " + video.receivingRunning);

            // Video is stopped before the UI is told to enter background mode.
            if (video.receivingRunning) {
                video.stopVideo(null, true);
            }

            LOGGER.info("Calling guiPrepareOnlineBackgroundMode");
            connectedListeners.dispatch(ParentStationEvent.ENTER_ONLINE_BACKGROUND, false);
        }

        @Override
        public void onRestoredBackgroundMode() {
            LOGGER.fine("restoreFromOnlineBackgroundMode");

            // saveStationState removes the persisted entry for this station that
            // onEnterOnlineBackgroundMode wrote.
            saveStationState();
            connectedListeners.dispatch(ParentStationEvent.RESTORE_ONLINE_BACKGROUND, false);
        }

        @Override
        public void onOnlineBackgroundModeFinished() {

        }
    };
    /**
     * Mirrors the manager's visible error into stateProxy; a UI task is posted only when the
     * stored error actually changes, so repeated reports of the same error cause no redundant
     * updates.
     */
    public final ParentStationErrorManager errorManager = new ParentStationErrorManager(new ParentStationErrorManager.ParentStationErrorManagerListener() {
        @Override
        public void onErrorsCleared() {
            // Whenever errors clear, the ping service is asked for a fresh state notification,
            // even if the proxy had no error set.
            pingableService.requestStateNotification();
            {
                ParentStationStateProxy s = stateProxy;

                if (s.state.error != null)
                {
                    s.state.error = null;
                    PlatformThreading.runOnMainThread(new StateUpdateTask(s, (ParentStationError) null));
                }
            }
        }

        @Override
        public void onErrorShown(ParentStationError error) {
            ParentStationStateProxy s = stateProxy;

            if (s.state.error != error)
            {
                s.state.error = error;
                PlatformThreading.runOnMainThread(new StateUpdateTask(s, error));
            }

            // Local push notifications for errors appear only while online background mode is
            // enabled; otherwise the UI update above is the only signal.
            if (onlineMode.enabled) {
                InMonitoringLocalPushNotifications.instance.showError(error);
            }
        }
    });
    /**
     * Holds the UI-visible station state: avatar, voice state, level, error, battery, timestamp,
     * sessionId and lastSeen. The fields are written here and then forwarded to its listeners on
     * the main thread.
     */
    public final ParentStationStateProxy stateProxy = new ParentStationStateProxy();
    public final PushToTalkFunctionality pushToTalk = new PushToTalkFunctionality(this);
    public final ParentToBabySessionBackgroundOfflineMode offlineMode = new ParentToBabySessionBackgroundOfflineMode(this);
    public final ParentToBabySessionBackgroundOnlineMode onlineMode = new ParentToBabySessionBackgroundOnlineMode(this, this);
    public final ParentStationSettings settings = new ParentStationSettings();
    public final DeviceVibrator vibrator = new DeviceVibrator(new VibratorListener(this));
    public final MainThreadListener<ConnectedParentStationListener> connectedListeners = new MainThreadListener<>();
    /**
     * With unlimited free time configured app-wide, cloud account changes leave the free-time
     * display untouched.
     */
    public CloudAccountListener cloudAccountListener = new CloudAccountListener() {
        @Override
        public void onCloudAccountUpdated() {
            if (!TTMonitorApp.getInstance().configuration.freeTimeUnlimited) {
                updateFreeTime();
            }
        }
    };
    /**
     * Scheduled with ProxyUpdateTask and started at the end of the constructor; release() releases
     * it.
     */
    public final SmartTimer proxyUpdateTimer = new SmartTimer("timer.proxyUpdate");
    /**
     * CONNECTED clears the local network error and, if pinging is running, marks the ping OK,
     * requests a state notification and restarts the timer. DISCONNECTED reports a local network
     * error only when pinging is already SLOW and not OK. For example, a drop while in FAST mode
     * raises nothing here; the error comes later from onModeChanged when the mode becomes SLOW.
     */
    public XmppConnectionStateListener xmppStateListener = new XmppConnectionStateListener() {
        @Override
        public void onStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState) {
            if (newState == XmppConnection.XmppConnectionState.CONNECTED) {
                errorManager.removeError(ParentStationError.MY_NETWORK_ERROR);
                PingableService service = pingableService;
                if (service.running.get()) {
                    service.pingState = PingableService.PingState.OK;
                    service.requestStateNotification();
                    service.restartTimer();
                }
            }
            if (newState == XmppConnection.XmppConnectionState.DISCONNECTED) {
                PingableService service = pingableService;
                if (service.pingMode == PingableService.PingMode.SLOW && service.pingState != PingableService.PingState.OK) {
                    errorManager.reportError(ParentStationError.MY_NETWORK_ERROR);
                }
            }
        }

        @Override
        public void onError(XmppConnection.XmppConnectionError error) {
        }
    };
    /**
     * Taken from the start response; passed to the lullaby controller and written into the
     * persisted background-mode snapshot.
     */
    public final String monitoringId;
    public final ParentStationVideo video;
    public final ParentStationCommandPlayer commandPlayer;
    /**
     * Null unless lullabies are enabled in the configuration, the device supports extended
     * features and the remote advertises LULLABIES, so every use checks for null.
     */
    @Nullable
    public final ParentStationLullabyPlayerController lullabyController;
    public final AudioParentReceiver audioReceiver;
    public final ListeningModeFunctionality listeningMode;
    public PingableService.PingListener pingListener;
    /**
     * Estimated local time at which monitoring began on the baby station, corrected for half the
     * RPC latency; used by the activity log and recorded for ratings when the session ends.
     */
    public final long monitoringStartTime;
    public final InMonitoringActivityLogFunctionality activityLog;
    public final RemoteBabyStationSettings remoteSettings;
    /**
     * Local time at which free monitoring time runs out; updateFreeTime counts down to it, clamped
     * at zero.
     */
    public final long freeTimeEnd;
    public final boolean unlimitedTime;
    public ParentToBabySessionBackgroundOfflineMode.SaveStationStateListener saveStateListener;

    /**
     * Expects directChannel, xmppDevice, supportedFeatures, eventBus and pingableService to be
     * available from the superclass once super() returns; all components are created before
     * applyBabyStationState runs at the end, because that method uses them.
     */
    public ParentToBabySession(@Nonnull final ParentStation station, @Nonnull final Jid remJid, @Nonnull RpcResponses.StartMonitoringRpcResponse rpcResponse) {
        super(station, remJid, rpcResponse.getSenderConfiguration().getSupportedFeaturesList());

        if (LOG_LEVEL.isVerbose()) {
            LOGGER.fine("Starting parent to BS " + remJid);
        }
        // Built from the response but applied only at the end, once remoteSettings, video, the
        // lullaby controller and the listeners exist.
        BabyStationState state = new BabyStationState(rpcResponse);

        monitoringId = rpcResponse.getMonitoringId();

        video = new ParentStationVideo(this, directChannel, xmppDevice, supportedFeatures);
        MonitorConfiguration monitorConfiguration = TTMonitorApp.getInstance().configuration;

        if (monitorConfiguration.commandsEnabled) {
            // Null when commands are disabled; release() checks for this.
            commandPlayer = new ParentStationCommandPlayer(this, xmppDevice, eventBus);
        } else {
            commandPlayer = null;
        }

        if (monitorConfiguration.lullabiesEnabled && xmppDevice.supportsExtendedFeatures() && supportedFeatures.types.contains(PbComm.SupportedFeaturesType.LULLABIES)) {
            lullabyController = new ParentStationLullabyPlayerController(this, monitoringId, xmppDevice);
        } else {
            lullabyController = null;
        }
        audioReceiver = new AudioParentReceiver(remJid.getResource());
        listeningMode = new ListeningModeFunctionality(this, audioReceiver.audioDataOutput);

        // a listener set while the holder is notifying is kept aside until it finishes
        SafeListener onlineModeHolder = onlineMode.listenerHolder;
        if (onlineModeHolder.notifying) {
            onlineModeHolder.pendingListener = onlineModeListener;
        } else {
            onlineModeHolder.listener = onlineModeListener;
        }

        // Created here but only started in onAttached, so no ping runs before the session is
        // attached.
        pingableService = new PingableService(this);
        // onPingRecovered clears network errors and resyncs with the baby station, because state
        // may have changed while pings failed. onPingResult restarts the direct channel when it
        // has dropped, and onModeChanged turns a switch to SLOW into an error report.
        pingListener = new PingableService.PingListener() {
            @Override
            public void onPingRecovered() {
                errorManager.removeNetworkErrors();
                syncWithBabyStation();
            }

            @Override
            public void onPingExpired(PingableService.PingMode mode) {
                LOGGER.warning("Ping timer back ok! " + mode);
                pingableService.requestStateNotification();
            }

            @Override
            public void onPingResult(PingableService.PingMode mode, float latencyInMillis) {
                WebRtcDirectChannel channel = directChannel;
                boolean reconnect;
                // A disposed channel is never restarted. A live one is restarted only when its
                // state is CLOSED or DISCONNECTED; NEW, CONNECTING and CONNECTED leave reconnect
                // false.
                if (!channel.disposed) {
                    WebRtcConnectionState connectionState = channel.connectionState;
                    reconnect = connectionState == WebRtcConnectionState.CLOSED || connectionState == WebRtcConnectionState.DISCONNECTED;
                } else {
                    reconnect = false;
                }

                // the direct channel dropped, so start it again as the initiator
                if (reconnect) {
                    WebRtcDirectChannel.Role role = WebRtcDirectChannel.Role.INITIATOR;
                    AppLog log = WebRtcDirectChannel.LOG;
                    log.add("initiateConnection - start");
                    LogLevel channelLogLevel = WebRtcDirectChannel.LOG_LEVEL;
                    if (channelLogLevel.isVerbose()) {
                        WebRtcDirectChannel.LOGGER.fine("initiateConnection");
                    }
                    // These checks require a live channel whose role is still UNKNOWN or already
                    // INITIATOR; a channel the remote side set up as another role fails them
                    // rather than being switched.
                    Preconditions.p(!channel.disposed);
                    WebRtcDirectChannel.Role currentRole = channel.role;
                    Preconditions.p(currentRole == WebRtcDirectChannel.Role.UNKNOWN || currentRole == role);
                    channel.role = role;
                    channel.remoteInitiated = false;
                    WebRtcConnectionState current = channel.connectionState;
                    // Only CLOSED or NEW actually runs the platform connect. Traced from above,
                    // CLOSED reaches channel.execute, while DISCONNECTED, the other reconnect
                    // case, only logs the "not need it" warning and does not execute anything.
                    if (current != WebRtcConnectionState.CLOSED && current != WebRtcConnectionState.NEW) {
                        if (current == WebRtcConnectionState.DISCONNECTED || current == WebRtcConnectionState.CONNECTING || current == WebRtcConnectionState.CONNECTED) {
                            log.add(LogLevel.warning, null, "initiateConnection - but not need it!");
                            WebRtcDirectChannel.LOGGER.warning("Initiate connection - but not need it...");
                        }
                    } else {
                        if (channelLogLevel.isVerbose()) {
                            WebRtcDirectChannel.LOGGER.fine("initiateConnection platform");
                        }
                        channel.execute(new SimpleCallback(channel));
                    }
                }
                if (LOG_LEVEL.isVerbose()) {
                    LOGGER.fine("Ping timer roundtrip - mode " + mode + ", latency: " + latencyInMillis);
                }
            }

            // Only a change to SLOW reports an error. If our own XMPP connection is still up, the
            // remote side is blamed (HIS_NETWORK_ERROR); otherwise the local network is blamed
            // (MY_NETWORK_ERROR).
            @Override
            public void onModeChanged(PingableService.PingMode mode) {
                LOGGER.warning("Ping timer expired!" + mode);
                if (mode == PingableService.PingMode.SLOW) {
                    if (AppSession.getInstance().xmppClient.connection.isConnected()) {
                        errorManager.reportError(ParentStationError.HIS_NETWORK_ERROR);
                    } else {
                        errorManager.reportError(ParentStationError.MY_NETWORK_ERROR);
                    }
                }
            }
        };

        pingableService.listeners.add(pingListener);

        // Audio callbacks feed listening mode, stateProxy, the error manager and the vibrator.
        // onStarted and onStopped clear and report MY_AUDIO_INTERRUPTION as the local audio engine
        // starts and stops.
        AudioParentRecieverListener audioListener = new AudioParentRecieverListener() {
            @Override
            public void onInputVolume(double level) {
                ListeningModeFunctionality mode = listeningMode;
                mode.level = level;
                // The input level is always stored, but listeners hear about it only while
                // listening mode is active.
                if (mode.active) {
                    mode.listeners.dispatch(new ListenerCallback(mode), false);
                }
            }

            @Override
            public void onStarted() {
                errorManager.removeError(ParentStationError.MY_AUDIO_INTERRUPTION);
            }

            @Override
            public void onOutputVolume(double level) {
                ParentStationStateProxy s = stateProxy;

                // Output level reaches the UI only during NOISY; in other voice states it is
                // dropped.
                if (s.state.voiceState == VoiceState.NOISY) {
                    s.state.level = level;
                    PlatformThreading.runOnMainThread(new LevelUpdateTask(s, level));
                }
            }

            @Override
            public void onVoiceStateChanged(VoiceState state) {
                // Turning SILENT marks the end of a noise, so lastNoiseTime becomes now and
                // last-seen is recomputed from it.
                if (state == VoiceState.SILENT) {
                    lastNoiseTime = System.currentTimeMillis();
                    updateLastSeen();
                }

                {
                    ParentStationStateProxy s = stateProxy;

                    // Leaving NOISY resets the level to 0.0, since onOutputVolume stops forwarding
                    // levels outside NOISY and the UI would otherwise keep the last loud value.
                    if (state != VoiceState.NOISY && s.state.voiceState == VoiceState.NOISY)
                    {
                        s.state.level = 0.0;
                        PlatformThreading.runOnMainThread(new LevelUpdateTask(s, 0.0));
                    }

                    s.state.voiceState = state;
                    PlatformThreading.runOnMainThread(new ItemSubmitTask(s, state));
                }

                // Only NOISY and SILENT change the vibrator flag; any other voice state leaves it
                // as it was.
                if (state == VoiceState.NOISY) {
                    vibrator.noisy = true;
                    vibrator.refresh();
                } else if (state == VoiceState.SILENT) {
                    vibrator.noisy = false;
                    vibrator.refresh();
                }
            }

            @Override
            public void onStopped() {
                errorManager.reportError(ParentStationError.MY_AUDIO_INTERRUPTION);
            }
        };
        // Same install pattern as the online mode holder: if the holder is mid-notification, the
        // listener waits as pending.
        SafeListener audioHolder = audioReceiver.listenerHolder;
        if (audioHolder.notifying) {
            audioHolder.pendingListener = audioListener;
        } else {
            audioHolder.listener = audioListener;
        }

        // Both background settings affect only vibration, so each change just refreshes the
        // vibrator.
        ParentStationSettings.BackgroundModeSettingsChangedListener backgroundModeListener = new ParentStationSettings.BackgroundModeSettingsChangedListener() {
            @Override
            public void onBackgroundModeEnabledChanged(boolean enabled) {
                vibrator.refresh();
            }

            @Override
            public void onBackgroundVibrationChanged(boolean enabled) {
                vibrator.refresh();
            }
        };
        SafeListener settingsHolder = settings.listenerHolder;
        if (settingsHolder.notifying) {
            settingsHolder.pendingListener = backgroundModeListener;
        } else {
            settingsHolder.listener = backgroundModeListener;
        }

        if (LOG_LEVEL.isVerbose()) {
            LOGGER.fine("Start latency: " + rpcResponse.getLatency());
        }

        // Worked example: now 1,000,000 ms with latency 400 gives 999,800; a reported monitoring
        // time of 60,000 puts monitoringStartTime at 939,800.
        long now = System.currentTimeMillis();

        // assume symmetric delay
        now -= rpcResponse.getLatency() / 2;

        monitoringStartTime = now - rpcResponse.getMonitoringTime();
        activityLog = new InMonitoringActivityLogFunctionality(this, monitoringStartTime);

        // Seeded from the initial state's remote settings; settingsListener is added before the
        // state is applied below.
        remoteSettings = new RemoteBabyStationSettings(((PbComm.BabyStationState) state.builder.d).getRemoteSettings(), xmppDevice);
        remoteSettings.addListener(settingsListener);
        remoteSettings.updateCallback = new ParentStationAction(this, 0);

        if (LOG_LEVEL.isVerbose()) {
            LOGGER.fine("Remaining free time: " + rpcResponse.getRemainingFreeTime());
        }
        // Uses the latency-corrected now: with now 999,800 and 300,000 ms remaining, free time
        // ends at 1,299,800.
        freeTimeEnd = now + rpcResponse.getRemainingFreeTime();
        unlimitedTime = rpcResponse.getPb().getUnlimitedTimeMonitoring();
        PbComm.DataSenderStationConfiguration senderConfiguration = rpcResponse.getSenderConfiguration();

        // Each camera reported by the sender becomes a Camera; the selected id and the reported
        // count are stored as given, separately from the list size.
        StationCameraManager cameraManager = video.cameraManager;
        List<PbComm.CameraInfo> availableCamerasList = senderConfiguration.getAvailableCamerasList();
        String selectedCameraId = senderConfiguration.getSelectedCameraId();
        int numberOfCameras = senderConfiguration.getNumberOfCameras();
        ArrayList<Camera> cameras = new ArrayList<>();
        for (PbComm.CameraInfo info : availableCamerasList) {
            cameras.add(new Camera(info));
        }
        cameraManager.setCameras(cameras, selectedCameraId);
        cameraManager.numberOfCameras = numberOfCameras;

        // Added to shared registries; release() removes each of these listeners again.
        saveStateListener = new OfflineSaveStateListener(this);
        offlineMode.saveStateListeners.add(saveStateListener);

        CloudAccount.listeners.add(cloudAccountListener);

        AppSession.getInstance().xmppClient.connection.stateListeners.add(xmppStateListener);
        // Runs last because it reads remoteSettings, stateProxy, lullabyController and video,
        // which all exist only by this point.
        applyBabyStationState(state);

        // Schedules ProxyUpdateTask with 10000 ms and the given flags, then starts the timer.
        proxyUpdateTimer.schedule(new ProxyUpdateTask(this), 10000L, true, true);
        proxyUpdateTimer.start();
    }

    /**
     * Dispatches on the enum ordinal: 0 clears HIS_BACKGROUND_INTERRUPTION and 1 reports it; any
     * other ordinal is ignored. Reordering that enum's constants would change this mapping.
     */
    @Subscribe
    private void handleAppStateMessage(Messages.AppStateMessage msg) {
        LOGGER.info("App state message: " + msg.getState() + " from " + remoteJid);

        switch (msg.getState().ordinal()) {
            case 0:
                errorManager.removeError(ParentStationError.HIS_BACKGROUND_INTERRUPTION);
                break;
            case 1:
                errorManager.reportError(ParentStationError.HIS_BACKGROUND_INTERRUPTION);
                break;
        }
    }

    /**
     * The ordinal mapping is the reverse of the app-state handler: 0 reports
     * HIS_AUDIO_INTERRUPTION and 1 clears it; other ordinals are ignored.
     */
    @Subscribe
    private void handleAudioStateMessage(Messages.BabyStationAudioStateMessage msg) {
        LOGGER.info("Audio error message: " + msg.getState() + " from " + remoteJid);

        switch (msg.getState().ordinal()) {
            case 0:
                errorManager.reportError(ParentStationError.HIS_AUDIO_INTERRUPTION);
                break;
            case 1:
                errorManager.removeError(ParentStationError.HIS_AUDIO_INTERRUPTION);
                break;
        }
    }

    /**
     * Only stops pinging and audio; component and listener cleanup waits for release().
     */
    @Override
    public void onDetached() {
        beginDestroy();
    }

    @Override
    @Nonnull
    public HashMap<String, String> getDebugState() {
        HashMap<String, String> map = super.getDebugState();
        // The key is made unique per instance by class name and hash code; the value is the
        // monitoring mode type computed from whether online background mode is on.
        map.put(this.getClass().getSimpleName() + "#" + hashCode() + ".currentStationState", CurrentParentStationState.buildState(onlineMode.enabled).getMonitoringModeType().name());
        return map;
    }

    /**
     * Starts the audio engine on every attach, but compareAndSet starts the ping service only if
     * it is not already running, so repeated attaches neither reset startTime nor restart the
     * timer.
     */
    @Override
    public void onAttached() {
        AudioParentReceiver receiver = audioReceiver;
        receiver.audioEngine.start(receiver.audioDataOutput, new ParentStationAction(this, 1));

        PingableService service = pingableService;
        if (service.running.compareAndSet(false, true)) {
            service.startTime = new Date().getTime();
            service.applyPingMode(service.pingMode);
            service.timer.start();
        }
    }

    /**
     * Returns true only for packets from remoteJid that arrive while offline mode is off and the
     * connection is ONLINE. Packets from any other sender give false, and rejected remote packets
     * are logged.
     */
    @Override
    public boolean isFromRemoteJid(AbstractItem packet) {
        boolean fromRemote = remoteJid.equals(packet.getFrom());
        boolean accepted;
        if (fromRemote) {
            accepted = !offlineMode.enabled && connectionState == AbstractConnectedSession.ConnectionState.ONLINE;
            if (!accepted) {
                LOGGER.info("Discard message " + PBDebug.toDebugString(packet.asEnvelope()) + ": ofstarting:"
                        + offlineMode.enabled + ", connectionState:" + connectionState);
            }
        } else {
            accepted = true;
        }
        return fromRemote && accepted;
    }

    /**
     * Replays every current state field to the new listener synchronously, on the caller's thread,
     * before adding it, so it starts in step with later main-thread updates.
     */
    @ObjectiveCName("registerUpdateListener:")
    public void registerUpdateListener(ParentStationStateProxy.UpdateListener listener) {
        ParentStationStateProxy s = stateProxy;

        listener.onAvatar(s.state.avatar);
        listener.onVoiceState(s.state.voiceState);
        listener.onSessionId(s.state.sessionId);
        listener.onLevel(s.state.level);
        listener.onError(s.state.error);
        listener.onBatteryStatus(s.state.batteryStatus);
        listener.onTimestamp(s.state.timestamp);
        listener.onLastSeen(s.state.lastSeen);

        s.listeners.add(listener);
    }

    /**
     * Despite the name, this removes the persisted connected-station entry for remoteJid.
     */
    public void saveStationState() {
        PersistentAppState.getInstance().removeConnectedParentStation(remoteJid);
    }

    /**
     * With XMPP connected, the stop goes through the RPC path. Otherwise the session is set
     * offline, the app-wide connection is closed, DISCONNECTED is posted and the callback gets a
     * result allowing a new connection right away.
     */
    @ObjectiveCName("disconnectFromBabyStation:")
    public void disconnectFromBabyStation(@Nullable DisconnectFromBabyStationCallback callback) {
        if (AppSession.getInstance().xmppClient.connection.isConnected()) {
            sendStopMonitoring(null, callback);
        } else {
            station.setSessionOffline(this);
            AppSession session = AppSession.getInstance();
            AppSession.LOGGER.warning("Force disconnect!");
            session.closeConnection();
            session.events.post(CloudAccountEvents.DISCONNECTED);
            if (callback != null) {
                callback.onDisconnected(StopMonitoringResult.withNewConnectionAllowed());
            }
        }
    }

    /**
     * The state switches to INITIALIZING_OR_DESTROYING before anything is sent, so isFromRemoteJid
     * rejects further packets from the baby station while the stop RPC is in flight.
     */
    public void sendStopMonitoring(@Nullable final ParentStationStopReason reason, @Nullable final DisconnectFromBabyStationCallback callback) {
        LOGGER.info("Start disconnect from BS " + remoteJid + " for reason " + reason);

        connectionState = AbstractConnectedSession.ConnectionState.INITIALIZING_OR_DESTROYING;
        beginDestroy();

        RpcRequests.StopMonitoringRpcRequest request = new RpcRequests.StopMonitoringRpcRequest();

        // Captured because inside the anonymous callback, this refers to the callback and not to
        // the session.
        final ParentToBabySession session = this;
        request.setCallback(new IRpcRequestCallback() {
            // Shared by success and failure: it notifies listeners of the reason if one was given,
            // sets the session offline, invokes the caller's callback, then records the session
            // for ratings and marks monitoring finished.
            public void finishDisconnect(StopMonitoringResult result) {
                if (reason != null) {
                    connectedListeners.dispatch(new ListenerCallback(reason), false);
                }

                station.setSessionOffline(session);
                if (callback != null)
                {
                    callback.onDisconnected(result);
                }
                RatingHelper.getInstance().recordMonitoringSession(monitoringStartTime);
                AppState.getInstance().markMonitoringFinished();
                LOGGER.info("Start disconnect from BS " + remoteJid + " finished");
            }

            @Override
            public void onSuccess(AbstractRpcResponse result) {
                RpcResponses.StopMonitoringRpcResponse stopResponse = (RpcResponses.StopMonitoringRpcResponse) result;
                // Only peers with extended features return a meaningful stop result; older peers,
                // and any RPC failure below, get a result allowing a new connection.
                if (ParentToBabySession.this.xmppDevice.supportsExtendedFeatures()) {
                    finishDisconnect(new StopMonitoringResult(stopResponse));
                } else {
                    finishDisconnect(StopMonitoringResult.withNewConnectionAllowed());
                }
            }

            @Override
            public void onFailure(RpcException exception) {
                finishDisconnect(StopMonitoringResult.withNewConnectionAllowed());
            }
        });

        sendRpc(request);
    }

    public boolean isMuted() {
        return audioReceiver.audioDataOutput.muted;
    }

    /**
     * configurationReceived is true while video is either running or still starting.
     */
    public final void fillConnectedStateBuilder(PbAppState.ConnectedParentStationState.Builder builder) {
        String userId = remoteJid.getUserId();
        builder.setUserId(userId);
        builder.setMonitoringId(monitoringId);
        builder.setConfigurationReceived(video.receivingRunning || video.receivingStarting);
        builder.setActivityLogReceived(activityLog.ready);
        builder.setMuted(isMuted());
    }

    /**
     * Mute applies to audio output and to the error manager's muted flag; the analytics event is
     * logged on every call, whether muting or unmuting.
     */
    @ObjectiveCName("setMuted:")
    public void setMuted(boolean mute) {
        LOGGER.info("Set mute " + mute);

        audioReceiver.audioDataOutput.muted = mute;

        errorManager.muted = mute;
        AnalyticsEventLogger.getInstance().inbound.logEvent("feature_mute", null);
    }

    /**
     * Idempotent through the destroying flag: the first call stops pinging and the audio engine,
     * and later calls return immediately.
     */
    public final void beginDestroy() {
        if (destroying) {
            return;
        }

        destroying = true;

        pingableService.stopPinging();
        AudioParentReceiver receiver = audioReceiver;
        receiver.audioEngine.stop(receiver.audioDataOutput, null);
    }

    /**
     * Runs only if the baby station supports STATION_SYNC. It sends this station's state and
     * applies the baby station state that comes back; failures are only logged and not retried
     * here.
     */
    public void syncWithBabyStation() {
        if (supportedFeatures.types.contains(PbComm.SupportedFeaturesType.STATION_SYNC)) {
            LOGGER.info("PS <> BS sync - " + supportedFeatures.types.contains(PbComm.SupportedFeaturesType.STATION_SYNC));

            PbComm.ParentStationState state = CurrentParentStationState.buildState(onlineMode.enabled);
            RpcRequests.SyncFromPSRpcRequest request = new RpcRequests.SyncFromPSRpcRequest(state);

            request.setCallback(new IRpcRequestCallback() {
                @Override
                public void onSuccess(AbstractRpcResponse result) {
                    RpcResponses.SyncFromBSRpcResponse response = (RpcResponses.SyncFromBSRpcResponse) result;
                    applyBabyStationState(response.getBabyStationState());
                }

                @Override
                public void onFailure(RpcException exception) {
                    LOGGER.warning("Sync failed - " + exception);
                }
            });

            sendRpc(request);
        }
    }

    /**
     * Merges a full baby station snapshot, reading each optional part only when present. Lullaby
     * state is skipped when no controller exists, and camera state is applied only while video is
     * being received.
     */
    public void applyBabyStationState(BabyStationState state) {
        PbComm.BabyStationState pb = (PbComm.BabyStationState) state.builder.d;
        remoteSettings.applyRemoteSettings(pb.getRemoteSettings(), remoteSettings.device);

        if (pb.getBatteryStatus() != null) {
            stateProxy.updateBatteryStatus(new BatteryStatus(pb.getBatteryStatus()));
        }

        // The reported lastNoise is an age in milliseconds, and a negative value means no noise.
        // With an age of 5,000 ms, lastNoiseTime becomes now minus 5,000.
        if (pb.getLastNoise() < 0) {
            lastNoiseTime = -1;
        } else {
            lastNoiseTime = System.currentTimeMillis() - pb.getLastNoise();
        }

        if (pb.getLullabyPlayerState() != null && lullabyController != null) {
            lullabyController.handlePlayerStateMessage(new Messages.LullabyPlayerStateMessage(pb.getLullabyPlayerState()));
        }
        if (pb.getCameraAndFlashlightState() != null && video.receivingRunning) {
            video.cameraManager.cameraState.update(pb.getCameraAndFlashlightState());
        }
    }

    /**
     * Reports the time since the last noise through updateSessionId, or null when there was none
     * or it was 15 minutes or more ago. For example, 600,000 ms passes, while 1,200,000 ms exceeds
     * the 900,000 ms limit and gives null.
     */
    @SuppressWarnings("ConstantConditions")
    public final void updateLastSeen() {
        if (lastNoiseTime < 0) {
            stateProxy.updateSessionId(null);
            return;
        }

        long ago = System.currentTimeMillis() - lastNoiseTime;
        if (ago < 60L * 1000L * 15L) {
            stateProxy.updateSessionId(ago);
        } else {
            stateProxy.updateSessionId(null);
        }
    }

    /**
     * The remaining free time is written into the proxy's lastSeen field. It is null without a
     * cloud account, with unlimited time or with a non-extended device; otherwise freeTimeEnd
     * minus now, clamped at zero, so 1,299,800 against now 1,300,000 gives 0.
     */
    public final void updateFreeTime() {
        ParentStationStateProxy s = stateProxy;
        if (CloudAccount.getCurrentAccount() == null || unlimitedTime || !xmppDevice.supportsExtendedFeatures()) {
            s.state.lastSeen = null;
            PlatformThreading.runOnMainThread(new FreeTimeUpdateTask(s, null, 0));
            return;
        }

        long now = System.currentTimeMillis();
        Long ftime = Math.max(freeTimeEnd - now, 0L);
        s.state.lastSeen = ftime;
        PlatformThreading.runOnMainThread(new FreeTimeUpdateTask(s, ftime, 0));
    }

    /**
     * Replies to the RPC before tearing down, then notifies listeners, sets the session offline,
     * removes the persisted entry and records the finished session.
     */
    @Subscribe
    public void babyStationRequestsStop(RpcRequests.StopMonitoringFromBabyRpcRequest rpcRequest) {
        LOGGER.info("Stop from BS RPC");

        rpcRequest.response(new RpcResponses.EmptyRpcResponse());

        connectedListeners.dispatch(ParentStationEvent.STOPPED_BY_BABY_STATION, true);

        station.setSessionOffline(this);
        saveStationState();

        RatingHelper.getInstance().recordMonitoringSession(monitoringStartTime);
        AppState.getInstance().markMonitoringFinished();
    }

    /**
     * Any state update is treated as proof that the baby station is reachable: if the ping had
     * expired, network errors are cleared and pinging resets to OK without waiting for the next
     * ping result.
     */
    @Subscribe
    public void handleBabyStationStateUpdate(Messages.BabyStationStateUpdateMessage message) {
        applyBabyStationState(new BabyStationState(message.getPb()));

        PingableService.PingState pingState = pingableService.pingState;
        if (pingState == PingableService.PingState.EXPIRED_FAST || pingState == PingableService.PingState.EXPIRED_SLOW) {
            errorManager.removeNetworkErrors();
            PingableService service = pingableService;
            if (service.running.get()) {
                service.pingState = PingableService.PingState.OK;
                service.requestStateNotification();
                service.restartTimer();
            }
        }
    }

    @Subscribe
    public void handleBatteryStatusMessage(Messages.BatteryStatusMessage msg) {
        stateProxy.updateBatteryStatus(new BatteryStatus(msg.getPb()));
    }

    @Subscribe
    public void handleRemoteSettingsMessage(Messages.DataRemoteSettingsMessage msg) {
        remoteSettings.applyRemoteSettings(msg.getPb(), remoteSettings.device);
    }

    @Subscribe
    public void processAudioPacket(Messages.AudioPacket packet) {
        audioReceiver.processAudioPacket(packet);
    }

    /**
     * Direct-channel changes set the ping rate: FAST while connected and SLOW otherwise; SLOW is
     * what lets onModeChanged and the XMPP listener raise network errors.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        LOGGER.info("WebRTC connection to " + remoteJid + " changed to " + isConnected);

        connectedListeners.dispatch(new ConnectionChangedTask(isConnected, 4), false);

        pushToTalk.sender.onConnectionChanged(isConnected);
        video.onConnectionChanged(isConnected);

        if (isConnected) {
            pingableService.setPingMode(PingableService.PingMode.FAST);
        } else {
            pingableService.setPingMode(PingableService.PingMode.SLOW);
        }
    }

    /**
     * Listeners are removed from their sources before those sources are released, and then the
     * listener fields are nulled so the shared cloud account, XMPP connection and offline
     * registries keep no references to this session; super.release() runs last.
     */
    @Override
    public void release() {
        vibrator.release();
        proxyUpdateTimer.release();
        connectedListeners.release();
        video.release();

        if (commandPlayer != null) {
            commandPlayer.release();
        }
        if (lullabyController != null) {
            lullabyController.release();
        }
        remoteSettings.listeners.remove(settingsListener);
        remoteSettings.release();
        pushToTalk.release();
        listeningMode.release();
        stateProxy.listeners.release();
        audioReceiver.release();
        pingableService.listeners.remove(pingListener);
        pingableService.release();
        errorManager.release();
        activityLog.release();
        offlineMode.saveStateListeners.remove(saveStateListener);
        offlineMode.release();
        onlineMode.release();
        settings.listenerHolder.release();
        CloudAccount.listeners.remove(cloudAccountListener);
        AppSession.getInstance().xmppClient.connection.stateListeners.remove(xmppStateListener);

        xmppStateListener = null;
        cloudAccountListener = null;
        pingListener = null;
        saveStateListener = null;
        settingsListener = null;
        onlineModeListener = null;

        super.release();
    }
}
