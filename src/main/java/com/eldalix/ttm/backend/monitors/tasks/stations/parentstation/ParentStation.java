/*
 * Runs the parent side of monitoring: it asks baby stations to start, keeps the resulting
 * ParentToBabySession list through ReceiverStation, and keeps the server presence in step with
 * whether any session exists. The constructor loads build information, hooks audio, app-focus,
 * offline-mode and video-settings listeners, and then publishes itself as instance; release
 * removes the same hooks. startMonitoring and the offline-mode reconnect both send the request
 * made by buildStartRequest, and a successful start reply becomes a session added to the list.
 * Offline mode goes through the listener handed to offlineModeManager, which disconnects the app
 * session, puts each session into background offline mode, brings sessions back, or reconnects to
 * the XMPP server.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioManagerListener;
import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStation;
import com.eldalix.ttm.backend.common.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.common.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.common.utils.OnceFutureTask;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationState;
import com.eldalix.ttm.backend.common.platform.AbstractBuildInformation;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.DisconnectFromBabyStationCallback;
import javax.annotation.Nullable;

import pb.PbComm;

public class ParentStation extends ReceiverStation<ParentToBabySession> {
    /**
     * isVerbose on this level gates the fine-level log calls below.
     */
    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ParentStation.class, LOG_LEVEL.level);

    /**
     * The running parent station; set by the constructor and cleared by release().
     */
    public static ParentStation instance;

    /**
     * Set in the constructor and set to null by release after it is removed from AppFocus.
     */
    public AppFocus.FocusStateListener focusListener;
    public AudioManagerListener audioListener;

    @Nonnull
    public static final ParentStationSettings settings = new ParentStationSettings();

    public boolean hardOffline = false;
    /**
     * Its listener is set once in the constructor, and it is released in release().
     */
    public final ParentStationOfflineModeManager offlineModeManager = new ParentStationOfflineModeManager();
    /**
     * The video quality the parent station asks its baby stations for comes from the video
     * settings.
     */
    public final VideoSettings videoQualityManager = settings.videoSettings;
    /**
     * The server (XMPP) connection of this station's client.
     */
    public final XmppConnection connection = xmppClient.xmppConnection;
    /**
     * Created near the end of the constructor with this station; its currentSession is the session
     * that getMuted and setMuted act on.
     */
    public final MultiParentStation multiParentStation;
    public final AbstractBuildInformation buildInformation;

    /**
     * Posted on MonitorComm's event bus whenever the list of connected sessions changes.
     */
    public static class ConnectedParentStationsChangedEvent {
        public final ImmutableList<ParentToBabySession> sessions;

        public ConnectedParentStationsChangedEvent(ImmutableList<ParentToBabySession> sessions) {
            this.sessions = sessions;
        }
    }

    @Nonnull
    public static ParentStationSettings getParentStationSettings() {
        return settings;
    }

    /**
     * Monitoring in the background is only reported to the user through notifications, so they
     * are needed whenever background monitoring is on.
     */
    public static boolean requiresNotifications() {
        return settings.isBackgroundMonitoringEnabled();
    }

    public ParentStation() {
        // The cast throws ClassCastException unless the shared platform classes are the monitors
        // variant.
        MonitorsPlatformClasses platformClasses = (MonitorsPlatformClasses) CommonPlatformClasses.getInstance();
        try {
            // Any failure of the reflective creation is rethrown unchecked, so construction stops
            // before any listener below is registered.
            buildInformation = platformClasses.buildInformationClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Initialized here, before any start request can call buildProto on it.
        buildInformation.initialize();

        focusListener = new AppFocusChangeListener(this, 0);
        // Of the audio events, only an interruption does anything.
        audioListener = new AudioManagerListener() {
            @Override
            public void onStatusChanged() {
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onInputWarning(AudioInputWarning.AudioInputWarningType warningType) {
            }

            @Override
            public void onAudioInterrupted(@Nonnull AudioInterruptionReason reason) {
                // run() is called directly, so the runnable executes on the thread that reported
                // the interruption.
                new ParentStationRunnable(1, ParentStation.this).run();
            }

            @Override
            public void onAudioResumed() {
            }
        };

        // Both are registered on process-wide singletons and removed again in release.
        AudioManager.getInstance().listeners.addListener(audioListener);
        AppFocus.getInstance().addFocusStateListener(focusListener);

        ParentStationOfflineModeManager.OfflineModeListener offlineModeListener = new ParentStationOfflineModeManager.OfflineModeListener() {
            @Override
            public void onGoHardOffline(SettableFuture<String> future) {
                // Hard offline drops the whole app session, not single sessions. hardOffline stays
                // true until onReconnectToStation clears it.
                LOGGER.info("Hard offline mode should start");
                AppSession.getInstance().disconnect();
                // The future is completed before hardOffline is set, so a waiter woken by it may
                // still see false.
                future.set("done");
                hardOffline = true;
            }

            @Override
            public void onGoSoftOffline(SettableFuture<String> future) {
                int sessionCount;
                ImmutableList<ParentToBabySession> sessionsSnapshot;
                // The snapshot and its size come from one locked read, so the countdown starts at
                // exactly the number of sessions that get a callback.
                synchronized (sessions) {
                    sessionsSnapshot = getSessions();
                    sessionCount = sessionsSnapshot.size();
                }
                // Starts at the session count read under the sessions lock. Each session's answer
                // counts it down, and the last one sets the future.
                AtomicReference<Integer> pendingSessions = new AtomicReference<>(sessionCount);
                if (LOG_LEVEL.isVerbose()) {
                    LOGGER.fine("Start offline mode");
                }
                // With no sessions there is nothing to put offline. The future is set by a task
                // started once after 2000 ms instead of being set here.
                if (sessionCount == 0) {
                    LOGGER.warning("No station to put offline mode!");
                    new OnceFutureTask(() -> future.set("done"), 2000, "softOfflineModeStart").resetDelay();
                    return;
                }

                // Every session counts down, whether it failed or not: with three sessions the
                // counter goes 3, 2, 1, 0, and the third answer sets the future.
                sessionsSnapshot.forEach(session -> session.backgroundOfflineMode.start(error -> {
                    if (error != null) {
                        LOGGER.warning("Offline mode failed for " + session + ": " + error);
                    }
                    // Locking the station makes the get and set one step, so two answers arriving
                    // together cannot both read the same count and skip zero.
                    synchronized (ParentStation.this) {
                        int num = pendingSessions.get() - 1;
                        pendingSessions.set(num);
                        if (num == 0) {
                            future.set("done");
                        }
                    }
                }));
            }

            @Override
            public void onOfflineModeStarting() {
                if (LOG_LEVEL.isVerbose()) {
                    LOGGER.fine("Offline mode is starting");
                }
            }

            @Override
            public void onReconnectToStation(SettableFuture<String> future) {
                if (LOG_LEVEL.isVerbose()) {
                    LOGGER.fine("Online mode should start...");
                }

                // The baby station took each session offline; a start request from a parent it
                // knows brings that session back online, and its answer carries the current state.
                forEachSession(session -> {
                    // Ends the session's background offline mode before asking the baby station to
                    // start again.
                    session.backgroundOfflineMode.end();
                    // Each session gets its own request, since each request carries its own
                    // callback.
                    MonitorsRpcRequests.StartMonitoringRpcRequest request = buildStartRequest();
                    request.setCallback(new IRpcRequestCallback<MonitorsRpcResponses.StartMonitoringRpcResponse>() {
                        @Override
                        public void onResponse(MonitorsRpcResponses.StartMonitoringRpcResponse response) {
                            // Only an OK reply updates the session; other result codes are dropped
                            // without a log.
                            if (response.getPb().getResultCode() == PbComm.StartRPCResultCode.SRPC_OK) {
                                session.applyBabyStationState(new BabyStationState(response));
                            }
                        }

                        @Override
                        public void onError(RpcException e) {
                            LOGGER.warning("Reconnect to " + session + " failed: " + e);
                        }
                    });
                    session.sendRpcRequest(request);
                });
                // The future is set once forEachSession returns, without waiting for any reply.
                future.set("done");
                hardOffline = false;
            }

            @Override
            public void onConnectToXmppServer(SettableFuture<String> future) {
                // Tells reconnect listeners that a reconnect is under way before the connection
                // attempt starts.
                offlineModeManager.reconnectListeners.notifyListeners(ParentStationOfflineModeManager.ReconnectAfterOfflineListener::onReconnecting, false);
                AppSession appSession = AppSession.getInstance();
                // Replaces whatever start callback the shared AppSession held, so only this
                // attempt's outcome is reported here.
                appSession.connectionStartCallback = new AppSession.ConnectionStartCallback() {
                    @Override
                    public void onConnected() {
                        // Only success sets the future; on error, this code leaves it unset and
                        // listeners hear of the failure instead.
                        future.set("success");
                    }

                    @Override
                    public void onConnectionError(AppSession.ConnectionError e) {
                        // Here, this is the ConnectionStartCallback, not the station.
                        offlineModeManager.reconnectListeners.notifyListeners(new ParentStationCallbackDispatcher(4, this), false);
                    }
                };

                // A live connection is dropped first so the new connection starts from a
                // disconnected state.
                if (appSession.getConnectionState() == XmppConnection.XmppConnectionState.CONNECTED) {
                    AppSession.logger.severe("Already connected, calling disconnect...");
                    appSession.disconnect();
                }

                appSession.connectWithoutCallback();
            }
        };
        offlineModeManager.listeners.setListener(offlineModeListener);

        // settings is static, so each new ParentStation adds its own video quality listener and
        // release() removes it again.
        videoQualityListener = new VideoSettings.VideoQualitySettingsListener() {
            @Override
            public void onVideoQualityChanged() {
                // A quality change resyncs only online sessions, while a scaling change below goes
                // to every session.
                forEachOnlineSession(ParentToBabySession::syncFromStation);
            }

            @Override
            public void onScalingChanged(VideoScaling scaling) {
                forEachSession(new VideoScalingDispatcher(scaling, 0));
            }
        };
        // Removed from the shared settings in release, after which this station no longer reacts
        // to video changes.
        settings.videoSettings.listeners.addListener(videoQualityListener);

        multiParentStation = new MultiParentStation(this);
        // Published last, after every hook is in place. A newer ParentStation replaces it, and
        // release clears it only while it still points here.
        instance = this;
    }

    /**
     * Assigned in the constructor and removed from the video settings in release.
     */
    public VideoSettings.VideoQualitySettingsListener videoQualityListener;

    @Override
    public ImmutableList<PbComm.SupportedFeaturesType> getSupportedFeatures() {
        // The parent advertises the same feature list as a baby station.
        return BabyStation.stationFeatures();
    }

    /**
     * Asks the baby station to start monitoring. A reply becomes either a new session or a
     * StartMonitoringError passed to finishCallback.
     */
    public void startMonitoring(@Nonnull BabyStationToConnect stationToConnect, @Nonnull StartCallbacks.StartMonitoringCallback finishCallback) {
        MonitorsRpcRequests.StartMonitoringRpcRequest request = buildStartRequest();
        // Send time, used for the latency set on the reply.
        long connectStartTimestamp = System.currentTimeMillis();
        // The station, named so the anonymous callback below can hand it to the new session.
        ParentStation station = this;
        request.setCallback(new IRpcRequestCallback() {
    @Override
    public void onError(RpcException exception) {
        ParentStation.LOGGER.info("Connection to BS failed (timeout)");
        // Any RPC error is reported as TIMEOUT.
        finishCallback.onMonitoringFailed(stationToConnect, StartCallbacks.StartMonitoringError.TIMEOUT);
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        MonitorsRpcResponses.StartMonitoringRpcResponse monitoringResponse = (MonitorsRpcResponses.StartMonitoringRpcResponse)response;
        monitoringResponse.setLatency(System.currentTimeMillis() - connectStartTimestamp);
        PbComm.StartRPCResultCode startRPCResultCode = monitoringResponse.getPb().getResultCode();
        if (startRPCResultCode != PbComm.StartRPCResultCode.SRPC_OK) {
            ParentStation.LOGGER.info("Cannot connect to BS - reason code " + startRPCResultCode);
            // Non-OK codes are mapped by toStartMonitoringError; for example, SRPC_NO_FREE_TIME
            // gives NO_FREE_TIME.
            finishCallback.onMonitoringFailed(stationToConnect, toStartMonitoringError(startRPCResultCode));
            return;
        }
        // The session is built from the replying sender and the reply, then added to the station
        // and marked ONLINE before finishCallback hears of it.
        ParentToBabySession session = new ParentToBabySession(station, monitoringResponse.getFrom(), monitoringResponse);
        station.addSession(session);
        session.connectionState = AbstractConnectedSession.ConnectionState.ONLINE;
        XmppClient xmppClient = station.xmppClient;
        if (xmppClient.presence.status != PresenceStatus.RECEIVER_CONNECTED) {
            xmppClient.setPresence(new Presence(PresenceStatus.RECEIVER_CONNECTED, null));
        }
        finishCallback.onMonitoringStarted(session);
        ParentStation.LOGGER.info("Connection to BS successfull - " + stationToConnect.device.name + "\nStation info: " + monitoringResponse.getSenderConfiguration().getVersionInfo());
    }
        });
        // Sent through the shared RPC processor to the chosen device's jid; the callback above
        // handles both outcomes.
        MonitorComm.getRpcProcessor().sendRequest(stationToConnect.device.jid, request);
    }

    /**
     * The start request: this station's version, features and state.
     */
    public MonitorsRpcRequests.StartMonitoringRpcRequest buildStartRequest() {
        PbComm.StartMonitoringRPCRequest.Builder builder = PbComm.StartMonitoringRPCRequest.newBuilder();
        builder.setVersionInfo(buildInformation.buildProto());
        builder.addAllSupportedFeatures(getSupportedFeatures());
        // Carries the parent station's current state as built by CurrentParentStationState.
        builder.setParentStationState(CurrentParentStationState.buildState(false));
        return new MonitorsRpcRequests.StartMonitoringRpcRequest(builder);
    }

    /**
     * Maps the baby station's refusal: no audio, no free time and background as such, anything
     * else UNKNOWN.
     */
    @Nonnull
    public static StartCallbacks.StartMonitoringError toStartMonitoringError(PbComm.StartRPCResultCode code) {
        // SRPC_OK is not listed and would map to UNKNOWN; callers here pass only non-OK codes.
        switch (code) {
            case SRPC_NO_AUDIO:
                return StartCallbacks.StartMonitoringError.NO_AUDIO_AVAILABLE;
            case SRPC_NO_FREE_TIME:
                return StartCallbacks.StartMonitoringError.NO_FREE_TIME;
            case SRPC_BS_ON_BACKGROUND:
                return StartCallbacks.StartMonitoringError.BS_ON_BACKGROUND;
            default:
                return StartCallbacks.StartMonitoringError.UNKNOWN;
        }
    }

    public boolean allSessionsConnected() {
        // allMatch is true for an empty stream, so with no sessions this returns true.
        return getSessions().stream().allMatch(session -> session.connectionState == AbstractConnectedSession.ConnectionState.ONLINE);
    }

    /**
     * The sessions under the name the Android side reads them by.
     */
    public ImmutableList<ParentToBabySession> getConnectedStations() {
        return getSessions();
    }

    /**
     * Disconnects every session from its baby station for the given reason; the callback, if
     * any, hears each session's result.
     */
    public void stop(@Nullable ParentStationStopReason reason, @Nullable DisconnectFromBabyStationCallback callback) {
        // getSessions returns an immutable list, so sessions removed while disconnecting don't
        // disturb this loop. Each session gets the same callback, which may be null.
        for (ParentToBabySession session : getSessions()) {
            session.disconnectFromBabyStation(reason, callback);
        }
    }

    /** Whether the focused session's sound is muted (false with no focused session). */
    public boolean getMuted() {
        final ParentToBabySession session = multiParentStation.currentSession;
        return session != null && session.audioReceiver.state.muted;
    }

    /** Mutes or unmutes the focused session's sound. */
    public void setMuted(boolean muted) {
        final ParentToBabySession session = multiParentStation.currentSession;
        if (session != null) {
            session.setMuted(muted);
        }
    }

    @Nullable
    public ParentToBabySession getFirstSession() {
        // An empty list gives null; otherwise the first session in the list is returned.
        if (getSessions().size() > 0) {
            return getSessions().get(0);
        } else {
            return null;
        }
    }

    @Override
    public void removeSession(ParentToBabySession session) {
        // Marked OFFLINE before the base class drops it, so anyone still holding the session sees
        // it as offline.
        session.connectionState = AbstractConnectedSession.ConnectionState.OFFLINE;
        super.removeSession(session);
    }

    public boolean isOfflineModeNeeded() {
        // True if background monitoring is off or any session isn't online. With background
        // monitoring on and no sessions it is false, because allSessionsConnected is then true.
        return !settings.isBackgroundMonitoringEnabled() || !allSessionsConnected();
    }

    @Override
    public void onSessionsChanged(ImmutableList<ParentToBabySession> sessions) {
        // No sessions means presence RECEIVER, and at least one means RECEIVER_CONNECTED. Each is
        // set on AppSession's xmppClient only when it differs from the current status.
        if (sessions.isEmpty()) {
            //no session
            XmppClient xmppClient = AppSession.getInstance().xmppClient;
            if (xmppClient.presence.status != PresenceStatus.RECEIVER) {
                xmppClient.setPresence(new Presence(PresenceStatus.RECEIVER, null));
            }

        } else {
            //else -> at least one session
            XmppClient xmppClient = AppSession.getInstance().xmppClient;
            if (xmppClient.presence.status != PresenceStatus.RECEIVER_CONNECTED) {
                xmppClient.setPresence(new Presence(PresenceStatus.RECEIVER_CONNECTED, null));
            }
        }
        // Posted after presence is updated, with the same list the base class passed in.
        MonitorComm.eventBus.post(new ConnectedParentStationsChangedEvent(sessions));
    }

    @Override
    public void release() {
        // Leaves MonitorComm's event bus before the base class releases its own state.
        MonitorComm.eventBus.unregister(this);
        super.release();
        multiParentStation.release();
        AudioManager.getInstance().listeners.removeListener(audioListener);
        AppFocus.getInstance().removeFocusStateListener(focusListener);
        focusListener = null;
        settings.videoSettings.listeners.removeListener(videoQualityListener);

        offlineModeManager.release();
        // Cleared only when this is still the published instance, so releasing an older station
        // leaves a newer one in place.
        if (instance == this) {
            instance = null;
        }
    }
}
