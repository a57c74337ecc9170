/*
 * Runs the baby-side monitoring station: it owns the audio monitor, noise detector, camera and
 * display, settings, battery listener and the optional lullaby player and night light, and serves
 * parent stations that connect over XMPP. A StartMonitoringRpcRequest first resolves free time
 * through the FreeTimeCounter, then either revives the sender's existing session or creates a new
 * one. The first session moves connectionsState to AT_LEAST_ONE_STATION_CONNECTED, which opens an
 * ActiveMonitoringSession and switches audio to MONITORING. Losing the last session reverses this,
 * closing the monitoring session and, for freemium accounts, reporting consumed free time to the
 * cloud. startMonitoring must run before audio flows, and release stops audio before finishRelease
 * frees the owned components.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.AppState;
import com.eldalix.ttm.backend.app.Singletons;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.AudioNoiseDetector;
import com.eldalix.ttm.backend.app.audio.AudioTypes;
import com.eldalix.ttm.backend.app.audio.BabyStationAudioSource;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.platform.AbstractBuildInformation;
import com.eldalix.ttm.backend.app.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActiveMonitoringSession$2;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogSyncManager;
import com.eldalix.ttm.backend.app.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.app.tasks.activitylog.CurrentActivityLogVideoEvent;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnectionSuccessListener;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountType;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.nightlight.NightLightFunctionality;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.BabyStationSettingsListener;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.LocalBabyStationSettings;
import com.eldalix.ttm.backend.app.tasks.stations.battery.Battery;
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStateListener;
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus;
import com.eldalix.ttm.backend.app.tasks.stations.camera.Camera;
import com.eldalix.ttm.backend.app.tasks.stations.camera.CameraFacing;
import com.eldalix.ttm.backend.app.tasks.stations.camera.StationCameraManager;
import com.eldalix.ttm.backend.app.tasks.stations.helpers.SupportedFeatures;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcVideoQuality;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.app.utils.DelayedTask;
import com.eldalix.ttm.backend.app.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.app.video.VideoRecorder;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.utils.UUIDUtils;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.model.DbActivityLogSession;

import audiotasks.ReleaseTask;

import connectionlisteners.PushRegistrationSuccessListener;

import j$.util.Collection$_EL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import listenernotifications.ErrorNotification;

import parsecallbacks.ParseCallbackWrapper;
import parsecallbacks.ParseResultCallback;

import pb.PbComm;

import presenceparams.CloudParams;
import presenceparams.ParamMap;

import sessioncallbacks.AwakeSleepingHandler;
import sessioncallbacks.CompletionCallback;

import sessionfilters.ActiveSessionPredicate;
import sessionfilters.JidPredicate;

import stationcallbacks.AudioCallbacks;
import stationcallbacks.AudioChunk;
import stationcallbacks.BabyStationCallback;
import stationcallbacks.CameraManagerTask;
import stationcallbacks.ChainedCallback;
import stationcallbacks.DelayedStep;
import stationcallbacks.MonitoringListener;
import stationcallbacks.ReceiverEvent;
import stationcallbacks.ReleaseStep;
import stationcallbacks.SessionCallback;
import stationcallbacks.StartAudioCallback;
import stationcallbacks.StartResponseCallback;
import stationcallbacks.TimedCallback;

import stationevents.AutoReconnectReason;
import stationevents.SendMessageCallback;
import stationevents.SessionStopper;
import stationevents.VolumeNotification;

public class BabyStation extends AbstractStation<BabyToParentSession> implements BabyStationCommunicationProvider {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(BabyStation.class, BabyStation.logLevel.level);
    /**
     * Resolved once when the class loads; every presence update made in this class goes through
     * this client.
     */
    public static final XmppClient xmppClient2 = AppSession.getInstance().xmppClient;
    public static final AbstractHardwareDevice hardwareDevice = TTMonitorApp.getInstance().getHardwareDevice();

    /**
     * Set while at least one parent is connected and cleared when the last one leaves or in
     * finishRelease; readers copy it to a local before checking for null.
     */
    @Nullable
    public ActiveMonitoringSession monitoringSession;
    /**
     * Created from the platform's registered class and used to fill the build field of the start
     * response configuration.
     */
    public final AbstractBuildInformation buildInformation;
    public BabyStationSettingsListener settingsListener;
    public BatteryStateListener batteryStateListener;
    /**
     * Resolved lazily on the first start request; its account type decides whether consumed time
     * is reported to the cloud when the last parent leaves.
     */
    public final FreeTimeCounter freeTimeCounter;
    public final Battery battery;
    /**
     * Set by release; the start RPC handler and its result callback return early once it is true.
     */
    public boolean released;
    /**
     * A fresh random UUID for each monitoring period, set when the first parent connects and
     * cleared when the last one disconnects; sent in the connected presence and in start
     * responses.
     */
    public String monitoringId;
    public final AudioBabyMonitor audioMonitor;
    public final AudioNoiseDetector noiseDetector;
    /**
     * Starts at NO_STATION_CONNECTED and is only changed inside setConnectionsState.
     */
    public BabyStationConnectionsState connectionsState;
    /**
     * Wall-clock milliseconds of the last NOISY to SILENT change, or -1 when no silence has been
     * timed in the current monitoring period.
     */
    public long silenceStartTime;
    /**
     * True from startMonitoring until release; the focus listener starts monitoring on entering
     * the foreground while it is false.
     */
    public boolean started;
    /**
     * Set when the app enters the background with no parent connected, after detaching audio and
     * clearing presence; cleared on the next foreground event or by startMonitoring.
     */
    public boolean stationsPaused;
    public Runnable pendingCallback;
    public XmppConnectionSuccessListener connectionSuccessListener;
    public final WeakMainThreadListener<BabyStationListener> listeners;
    public AppFocus.FocusStateListener focusStateListener;
    public AudioBabyMonitorListener audioListener;
    public final LocalBabyStationSettings settings;
    public final BabyStationMicSensitivitySettings micSensitivitySettings;
    @Nonnull public final CameraAndDisplay cameraAndDisplay;
    @Nullable public final BabyStationLullabyPlayer lullabyPlayer;
    @Nullable public final NightLightFunctionality nightLight;

    /**
     * Test applied to each session by anySessionMatches.
     */
    public interface SessionCondition {
        boolean matches(BabyToParentSession s);
    }

    /**
     * Platform-specific classes are created by reflection. Any failure is rethrown as a
     * RuntimeException with the original exception as its cause.
     */
    public BabyStation() {
        // Class.newInstance needs an accessible no-argument constructor on the class registered in
        // PlatformClasses.
        PlatformClasses classes = PlatformClasses.getInstance();
        AbstractBuildInformation information;
        try {
            information = classes.buildInformationClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.buildInformation = information;

        // Applies settings changes to the running audio chain directly, without restarting the
        // monitor.
        this.settingsListener = new BabyStationSettingsListener() {
            @Override
            public void onMicSensitivityChanged(@Nonnull MicSensitivityLevel micSensitivityLevel) {
                // Writes the level's sensitivity straight into the live volume producer, the same
                // object micSensitivitySettings wraps.
                BabyStation.this.audioMonitor.audioSource.volumeProducer.sensitivity = micSensitivityLevel.getSensitivity();
            }

            @Override
            public void onMicRangeChanged(float floatRange) {
                BabyStation.this.audioMonitor.setRange(floatRange);
            }

            @Override
            public void onSettingsLoaded() {
                BabyStation babyStation = BabyStation.this;

                // Presence carries the avatar, so after settings load the current presence is sent
                // again in whichever of the two sender forms is active; any other status is left
                // alone.
                PresenceStatus status = xmppClient2.presence.status;
                if (status == PresenceStatus.SENDER) {
                    babyStation.sendSenderPresence();
                } else if (status == PresenceStatus.SENDER_CONNECTED) {
                    babyStation.sendSenderConnectedPresence();
                }

                // An unfinished monitoring session gets the loaded avatar's row id, or null when
                // no avatar is found, and is saved at once.
                ActiveMonitoringSession session = babyStation.monitoringSession;
                if (session != null && !session.isFinished()) {
                    BaseDbAvatar avatar = babyStation.settings.findAvatar();
                    Long avatarRowId = avatar != null ? Long.valueOf(avatar.getRowId()) : null;
                    ActiveMonitoringSession current = babyStation.monitoringSession;
                    DbActivityLogSession dbSession = current.dbSession;
                    dbSession.set(BaseDbActivityLogSession.AVATAR_ID, avatarRowId);
                    current.sessionDao.database.save(dbSession);
                }
            }
        };

        this.batteryStateListener = new BatteryStateListener() {
            @Override
            public void onStateChanged(@Nonnull BatteryStatus batteryStatus) {
                BabyStation babyStation = BabyStation.this;
                // Ordinary battery changes go only to ONLINE sessions and carry the battery's
                // current status rather than the argument passed in.
                babyStation.forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE,
                        new AwakeSleepingHandler(babyStation.battery.status));
            }

            @Override
            public void onAlert(@Nonnull BatteryStatus batteryStatus) {
                // Alerts go through forEachSession without the ONLINE filter used for ordinary
                // state changes.
                BabyStation.this.forEachSession(new AwakeSleepingHandler(
                        (AbstractStation.EachStationCallback) new SendMessageCallback(this, batteryStatus)));
            }
        };

        this.freeTimeCounter = new FreeTimeCounter();
        this.battery = Singletons.battery;
        this.released = false;
        this.monitoringId = null;
        this.audioMonitor = new AudioBabyMonitor();

        PlatformClasses platformClasses = PlatformClasses.getInstance();
        AudioNoiseDetector detector;
        try {
            detector = platformClasses.audioNoiseDetectorClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.noiseDetector = detector;

        this.connectionsState = BabyStationConnectionsState.NO_STATION_CONNECTED;
        this.silenceStartTime = -1L;
        this.started = false;
        this.stationsPaused = false;
        this.pendingCallback = null;
        this.connectionSuccessListener = new PushRegistrationSuccessListener(this);
        this.listeners = new WeakMainThreadListener<>();

        // The branch for ordinal 0 announces ENTERED_FOREGROUND and the one for ordinal 1
        // announces ENTERED_BACKGROUND; any other state is ignored.
        this.focusStateListener = new AppFocus.FocusStateListener() {
            @Override
            public void onFocusStateChanged(AppFocus.State state) {
                int ordinal = state.ordinal();
                if (ordinal == 0) {
                    AudioManager.getInstance().setPlatformEnabled(Boolean.FALSE);
                    AppSession.getInstance().serviceManagerListeners.notifyListener(ReceiverEvent.ENTERED_FOREGROUND, false);

                    // The first foreground event after construction starts monitoring; started
                    // stays true afterwards, so later foreground events skip this.
                    if (!BabyStation.this.started) {
                        startMonitoring();
                    }

                    // Undoes the background pause: the audio listener is reattached, the plain
                    // sender presence is restored and the pause flag is cleared.
                    if (BabyStation.this.stationsPaused && stationsPaused) {
                        audioMonitor.setListener(audioListener);

                        sendSenderPresence();
                        BabyStation.this.stationsPaused = false;
                    }

                    // Presence is then chosen by whether any parent is connected, so with sessions
                    // present it replaces the sender presence just sent.
                    if (getSessions().size() != 0) {
                        sendSenderConnectedPresence();
                    } else {
                        sendSenderPresence();
                    }

                    // The follow-up step is deferred by 100 ms on a DelayedTask instead of running
                    // inline.
                    DelayedTask task = new DelayedTask();
                    task.schedule(new DelayedStep(this, task, 0), 100L);
                } else if (ordinal == 1) {
                    BabyStationLullabyPlayer player = BabyStation.this.lullabyPlayer;

                    // The platform audio flag is set to true unless a lullaby player exists and is
                    // loaded.
                    if (player == null || !player.isLoaded()) {
                        AudioManager.getInstance().setPlatformEnabled(Boolean.TRUE);
                    }

                    // ENTERED_BACKGROUND is announced when a parent is connected, or when none is
                    // but a lullaby is loaded; with neither, nothing is announced.
                    if (!hasConnectedSessions()) {
                        if (player != null && player.isLoaded()) {
                            AppSession.getInstance().serviceManagerListeners.notifyListener(ReceiverEvent.ENTERED_BACKGROUND, false);
                        }
                    } else {
                        AppSession.getInstance().serviceManagerListeners.notifyListener(ReceiverEvent.ENTERED_BACKGROUND, false);
                    }

                    // Connected parents are told the app is in BACKGROUND. With none connected,
                    // the station pauses once by detaching audio and clearing presence, and
                    // stationsPaused keeps repeated background events from doing it again.
                    if (hasConnectedSessions()) {
                        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE, new AwakeSleepingHandler(new Messages.AppStateMessage(PbComm.AppStateMessage.AppState.BACKGROUND)));
                    } else {
                        if (!BabyStation.this.stationsPaused) {
                            BabyStation.this.stationsPaused = true;

                            audioMonitor.setListener(null);
                            xmppClient2.setPresence(Presence.empty());
                        }
                    }

                    // Presence is cleared on every background event, including when parents are
                    // connected.
                    xmppClient2.setPresence(Presence.empty());
                }
            }
        };

        this.audioListener = new AudioBabyMonitorListener() {
            @Override
            public void onSamples(short[] rawSamples, boolean hasMore) {
                // The video event is read and fed inside synchronized(session), the same lock that
                // onEncodedData and onVideoData hold.
                ActiveMonitoringSession session = monitoringSession;
                if (session != null) {
                    synchronized (session) {
                        CurrentActivityLogVideoEvent videoEvent = session.currentVideoEvent;
                        if (videoEvent != null) {
                            videoEvent.addSamples(rawSamples);
                        }
                    }
                }
            }

            @Override
            public void onEncodedData(byte[] data, int numsamples, boolean hasMore, RangeContainer.DataType dataType) {
                ActiveMonitoringSession session = monitoringSession;
                if (session != null) {
                    // Only ENCODED data is recorded into the activity log; every data type is
                    // still forwarded to online sessions below.
                    if (dataType == AudioTypes.ENCODED) {
                        // Assumes 48 kHz: 960 samples give 960 / 48000 * 1000 = 20 ms, and the
                        // long cast truncates any fraction toward zero.
                        long duration = (long) (numsamples / 48000.0 * 1000.0);
                        synchronized (session) {
                            // A closed database session receives no more audio.
                            if (!session.dbSession.isClosed()) {
                                CurrentActivityLogEvent currentEvent = session.currentEvent;
                                // Encoded audio is written only while the current event is an
                                // unfinished AWAKE event, whose audioWriter is expected to exist,
                                // and each chunk adds its length to that event's stored duration.
                                if (currentEvent != null && currentEvent.getType() == ActivityLogEventType.AWAKE) {
                                    CurrentActivityLogEvent awakeEvent = session.currentEvent;
                                    if (!awakeEvent.finished) {
                                        Preconditions.p(awakeEvent.audioWriter != null);
                                        awakeEvent.audioWriter.write(data);
                                        DbActivityLogEvent dbEvent = awakeEvent.dbEvent;
                                        Long newDuration = dbEvent.getDuration() + duration;
                                        dbEvent.set(BaseDbActivityLogEvent.DURATION, newDuration);
                                    }
                                } else if (ActiveMonitoringSession.logLevel.isVerbose()) {
                                    ActiveMonitoringSession.logger.fine("!!!!!!! Awake data - but not awake event! "
                                            + data.length);
                                }
                            }
                        }
                    }

                    // Forwarding happens whenever a monitoring session exists, regardless of data
                    // type or whether the chunk was recorded.
                    forEachOnlineSession(new AudioChunk(dataType, data, numsamples, hasMore));
                }
            }

            @Override
            public void onError(Exception e) {
                listeners.notifyListener(new ErrorNotification(e, 5), false);
            }

            @Override
            public void onStarted() {
                // Audio start and stop are reported only to ONLINE sessions, as
                // BabyStationAudioStateMessage values.
                forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE,
                        new AwakeSleepingHandler(new Messages.BabyStationAudioStateMessage(PbComm.BabyStationAudioStateMessage.BabyStationAudioState.AUDIO_LOST_TEMPORARLY)));
            }

            @Override
            public void onStopped() {
                forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE,
                        new AwakeSleepingHandler(new Messages.BabyStationAudioStateMessage(PbComm.BabyStationAudioStateMessage.BabyStationAudioState.AUDIO_ON_AGAIN)));
            }

            @Override
            public void onVoiceStateChanged(VoiceState voiceState) {
                if (logLevel.isVerbose()) {
                    logger.fine("Voice state changed: " + voiceState);
                }

                // With a monitoring session, NOISY notifies every session and raises the state
                // processor to HIGH, while SILENT lowers it to LOW; other voice states change
                // nothing here.
                if (monitoringSession != null) {
                    if (voiceState == VoiceState.NOISY) {
                        forEachSession(new AwakeSleepingHandler(new AwakeSleepingHandler(this)));
                        if (logLevel.isVerbose()) {
                            logger.fine("Start noisy part (BS)");
                        }

                        ActiveMonitoringSession session = monitoringSession;
                        if (ActiveMonitoringSession.logLevel.isVerbose()) {
                            ActiveMonitoringSession.logger.fine("Start noisy part");
                        }
                        session.stateProcessor.setState(EventState.HIGH);
                    } else if (voiceState == VoiceState.SILENT) {
                        if (logLevel.isVerbose()) {
                            logger.fine("Start sleeping part (BS)");
                        }

                        ActiveMonitoringSession session = monitoringSession;
                        if (ActiveMonitoringSession.logLevel.isVerbose()) {
                            ActiveMonitoringSession.logger.fine("Start sleeping part");
                        }
                        session.stateProcessor.setState(EventState.LOW);
                    }
                }

                // Only a stored NOISY state meeting an incoming SILENT starts the silence timer,
                // and this runs even when no monitoring session exists.
                if (audioMonitor.voiceState == VoiceState.NOISY && voiceState == VoiceState.SILENT) {
                    silenceStartTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onVolumeChanged(double value) {
                listeners.notifyListener(new VolumeNotification(value, 2), false);
            }
        };

        this.settings = new LocalBabyStationSettings();
        // Shares the audio source's volume producer with settingsListener, so both write to the
        // same object.
        this.micSensitivitySettings = new BabyStationMicSensitivitySettings(settings, audioMonitor.audioSource.volumeProducer);
        // The provider answers from the live session list on every call, so camera and display
        // decisions follow parents as they join and leave.
        this.cameraAndDisplay = new CameraAndDisplay(new CameraAndDisplay.BabyStationStateProvider() {
            @Override
            public boolean isStationConnected() {
                return BabyStation.this.hasConnectedSessions();
            }

            @Override
            public boolean isDisplayRequested() {
                return BabyStation.this.anySessionMatches(ReceiverEvent.NEEDS_DISPLAY);
            }

            @Override
            public boolean isVideoRequested() {
                return BabyStation.this.anyVideoSession();
            }
        }, this, new BabyStationCallback(this, 0));

        // Only the end of an interruption acts: if a video event was being recorded, a manual
        // video capture is started again on the session.
        CameraAndDisplay.CameraInterruptionListener interruptionListener = new CameraAndDisplay.CameraInterruptionListener() {
            @Override
            public void onInterruptionStart() {
            }

            @Override
            public void onInterruptionEnd() {
                ActiveMonitoringSession session = BabyStation.this.monitoringSession;
                if (session != null && session.currentVideoEvent != null) {
                    session.captureManualVideo(new ActiveMonitoringSession$2(session), null);
                }
            }
        };
        // SafeListener holds a single listener; while it is dispatching, the new one is parked in
        // pendingListener instead of replacing the active one.
        SafeListener interruptionListeners = this.cameraAndDisplay.interruptionListeners;
        if (interruptionListeners.dispatching) {
            interruptionListeners.pendingListener = interruptionListener;
        } else {
            interruptionListeners.listener = interruptionListener;
        }

        this.settings.remoteSettingsSender = new BabyStationCallback(this, 1);
        this.settings.addListener(settingsListener);

        // Removed again in finishRelease.
        AppFocus.getInstance().listeners.addListener(focusStateListener);

        // The lullaby player and night light exist only when the monitor configuration enables
        // them, so each use checks for null.
        this.lullabyPlayer = TTMonitorApp.getInstance().monitorConfiguration.lullabyEnabled
                ? new BabyStationLullabyPlayer(MonitorComm.eventBus, this)
                : null;

        this.nightLight = TTMonitorApp.getInstance().monitorConfiguration.nightLightEnabled ?
                new NightLightFunctionality(this.cameraAndDisplay) : null;
    }

    /**
     * Final stage of release, taking the station as a parameter. It detaches the focus and
     * settings listeners, releases each owned component and finishes an unfinished monitoring
     * session. It then runs AbstractStation's release through superRelease and only afterwards
     * drops the remaining listener fields. The exception argument is not read.
     */
    public static void finishRelease(final BabyStation s, Exception e) {
        s.pendingCallback = null;

        AppFocus.getInstance().listeners.removeListener(s.focusStateListener);
        s.focusStateListener = null;

        s.settings.listeners.removeListener(s.settingsListener);
        s.settings.release();
        s.micSensitivitySettings.release();
        s.cameraAndDisplay.release();

        if (s.audioMonitor != null) {
            s.audioMonitor.release();
        }

        if (s.lullabyPlayer != null) {
            s.lullabyPlayer.release();
        }

        if (s.nightLight != null) {
            s.nightLight.lightController.release();
        }

        s.audioListener = null;

        ActiveMonitoringSession session = s.monitoringSession;
        // A session that is already finished is neither released nor cleared here.
        if (session != null && !session.isFinished()) {
            s.monitoringSession.finish();
            s.monitoringSession.release();
            s.monitoringSession = null;
        }

        s.superRelease();

        s.settingsListener = null;
        s.connectionSuccessListener = null;
        s.batteryStateListener = null;
    }

    /**
     * Returns 0 while the monitor is NOISY, -1 when no silence has been timed this period, and
     * otherwise the milliseconds since silence began; for example, silence that started 5000 ms
     * ago gives 5000.
     */
    public static long getSilenceDuration(BabyStation station) {
        long time = System.currentTimeMillis();

        if (station.audioMonitor.voiceState == VoiceState.NOISY) {
            return 0;
        }

        if (station.silenceStartTime == -1) {
            return -1;
        }

        return time - station.silenceStartTime;
    }

    /**
     * Guava EventBus delivers a parent's start request here. A backgrounded station refuses at
     * once. Otherwise free time is resolved, then the sender's session is revived or created, and
     * the reply carries configuration, cameras, settings, battery and free-time fields.
     */
    @Subscribe
    private void handleStartRpc(RpcRequests.StartMonitoringRpcRequest request) {
        if (released) return;

        // Only a request arriving while idle switches to FIRST_STATION_PREPARING_CONNECTION; both
        // refusal paths below set NO_STATION_CONNECTED again.
        if (connectionsState == BabyStationConnectionsState.NO_STATION_CONNECTED) {
            setConnectionsState(BabyStationConnectionsState.FIRST_STATION_PREPARING_CONNECTION, null);
        }

        // The builder is captured by the callback below and filled step by step before the reply
        // is sent.
        PbComm.StartMonitoringRPCResponse.Builder pb = PbComm.StartMonitoringRPCResponse.newBuilder();

        // A backgrounded station answers SRPC_BS_ON_BACKGROUND without touching free time or
        // sessions.
        if (AppFocus.getInstance().state == AppFocus.State.BACKGROUND) {
            pb.setStartRPCResult(PbComm.StartRPCResultCode.SRPC_BS_ON_BACKGROUND);
            request.response(new RpcResponses.StartMonitoringRpcResponse(pb.build()));
            setConnectionsState(BabyStationConnectionsState.NO_STATION_CONNECTED, null);
            return;
        }

        FreeTimeCounterStartCallback c = new FreeTimeCounterStartCallback() {
            @Override
            public void onStartSucceeded() {
                // This path refuses with SRPC_NO_FREE_TIME and returns the station to
                // NO_STATION_CONNECTED.
                if (released) return;

                pb.setStartRPCResult(PbComm.StartRPCResultCode.SRPC_NO_FREE_TIME);
                request.response(new RpcResponses.StartMonitoringRpcResponse(pb.build()));
                setConnectionsState(BabyStationConnectionsState.NO_STATION_CONNECTED, null);

                logger.warning("Unable to start because of no free time.");
            }

            @Override
            public void onStartResult(boolean forbiddenThisTime, long remainingTime) {
                // Callers below pass counter.isFreemium() as forbiddenThisTime, so a freemium
                // account is sent hasFreeTime false, with the counter's remaining time as
                // timeRemaining.
                if (released) return;

                if (released) return;

                // Battery, settings, lullaby and silence values go into this state as well as the
                // reply; it is embedded directly on the revive path and handed to
                // StartResponseCallback for a new session.
                final BabyStationState babyStationState = new BabyStationState();

                pb.setBatteryStatus(battery.status.toProto());
                babyStationState.builder.setBatteryStatus(battery.status.toProto());

                PbComm.DataSenderStationConfiguration.Builder configuration =
                        PbComm.DataSenderStationConfiguration.newBuilder()
                                .setDensity(hardwareDevice.getDensity())
                                .addAllSupportedFeatures(SupportedFeatures.defaultFeatures())
                                .setBuild(buildInformation.buildProto());

                // Send back the last selected camera.
                String selectedCameraId = cameraAndDisplay.cameraManager.selectedCameraId;
                if (selectedCameraId != null) {
                    configuration.setLastSelectedCameraId(selectedCameraId);
                }

                // Cameras are gathered facing by facing, so the list follows the order of
                // getAvailableFacings.
                StationCameraManager mgr = cameraAndDisplay.cameraManager;
                List<CameraFacing> availableFacings = mgr.getAvailableFacings();
                ArrayList<Camera> availableCameras = new ArrayList<>();
                for (CameraFacing facing : availableFacings) {
                    availableCameras.addAll(mgr.camerasFor(facing));
                }

                for (final Camera availableCamera : availableCameras) {
                    PbComm.CameraInfo.Builder cameraInfo = PbComm.CameraInfo.newBuilder();
                    // Facing ordinal 0 maps to FRONT, 1 to BACK and 2 to EXTERNAL; any other
                    // ordinal leaves null.
                    int facingOrdinal = availableCamera.facing.ordinal();
                    PbComm.CameraFacing facing = facingOrdinal != 0
                            ? facingOrdinal != 1 ? facingOrdinal != 2 ? null : PbComm.CameraFacing.EXTERNAL
                            : PbComm.CameraFacing.BACK : PbComm.CameraFacing.FRONT;
                    cameraInfo.setFacing(facing);
                    cameraInfo.setId(availableCamera.id);
                    cameraInfo.setName(availableCamera.name);
                    cameraInfo.setFlashSupported(availableCamera.flashSupported);
                    cameraInfo.setZoomSupported(availableCamera.zoomSupported);
                    cameraInfo.setMaxZoom(availableCamera.maxZoom);
                    configuration.addCamera(cameraInfo.build());
                }

                pb.setConfiguration(configuration);

                pb.setTimeRemaining(remainingTime);

                pb.setHasFreeTime(!forbiddenThisTime);

                if (lullabyPlayer != null) {
                    babyStationState.builder.setLullabyState(lullabyPlayer.buildState());
                }

                // A sender that already has a session counts as a reconnect: the request's avatar
                // is applied only for an owned device, and the reply is sent before the session
                // goes ONLINE and its direct channel resumes.
                final BabyToParentSession session = findSession(request.getFrom());
                if (session != null) {
                    if (request.getPb().hasAvatar()) {
                        PbComm.Avatar avatar = request.getPb().getAvatar();
                        if (session.xmppDevice.isOwned()) {
                            settings.setAvatarId(avatar.getObjectId());
                        }
                    }

                    pb.setSettings(settings.buildSettingsMessage());
                    babyStationState.builder.setSettings(settings.buildSettingsMessage());
                    pb.setMonitoringId(monitoringId);
                    pb.setMonitoringDuration(getMonitoringDuration());
                    pb.setSilenceDuration(getSilenceDuration(BabyStation.this));
                    babyStationState.builder.setSilenceDuration(getSilenceDuration(BabyStation.this));
                    pb.setState(babyStationState.build());

                    request.response(new RpcResponses.StartMonitoringRpcResponse(pb.build()));
                    session.connectionState = AbstractConnectedSession.ConnectionState.ONLINE;
                    session.directChannel.resume();
                    logger.info(new StringBuilder()
                            .append("Restarted existing babyToParent session with").append(session.remoteJid)
                            .append("\n")
                            .append(request.getPb().getVersionInfo())
                            .toString());
                } else {
                    // A new session is built from the request's supported features and parent
                    // station state; its avatar id is stored only when the device is owned.
                    final BabyToParentSession newSession = new BabyToParentSession(BabyStation.this,
                            request.getFrom(),
                            request.pb.getSupportedFeaturesList(),
                            request.pb.getParentStationState());

                    PbComm.Avatar avatar = request.getPb().getAvatar();
                    if (newSession.xmppDevice.isOwned()) {
                        settings.setAvatarId(avatar.getObjectId());
                    }

                    pb.setSettings(settings.buildSettingsMessage());
                    babyStationState.builder.setSettings(settings.buildSettingsMessage());

                    // The reply is not sent here; StartResponseCallback is handed to
                    // setConnectionsState for the first parent and has onDone called directly for
                    // any later one.
                    StartResponseCallback c = new StartResponseCallback(this, pb, babyStationState, request);
                    // The session is added before the count is read, so a count of 1 means this is
                    // the first parent.
                    addSession(newSession);

                    AudioManager.getInstance().createOutputChannel(newSession.audioOutput, new SessionCallback(newSession, 1));

                    newSession.connectionState = AbstractConnectedSession.ConnectionState.ONLINE;

                    // For example, with two parents already connected the count is 3: listeners
                    // are notified, the reply callback completes at once and analytics logs
                    // stations_count 3.
                    int number = getSessions().size();
                    if (number == 1) {
                        setConnectionsState(BabyStationConnectionsState.AT_LEAST_ONE_STATION_CONNECTED, c);
                    } else {
                        listeners.notifyListener(new SessionCallback(newSession, 2), false);
                        c.onDone();
                    }

                    AnalyticsEventLogger analytics = AnalyticsEventLogger.getInstance();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("stations_count", number);
                    analytics.eventLogger.logEvent("ps_connected", params);
                    logger.info(new StringBuilder()
                            .append("Create new babyToParentSession with ").append(newSession.remoteJid).append("\n")
                            .append(request.getPb().getVersionInfo())
                            .toString());
                }

                logger.info(new StringBuilder()
                        .append("Handle startRpc finished, currently ").append(getSessions().size()).append(" connected PSs.")
                        .toString());

                // Runs on both paths; session is the revived one, or null for a new connection,
                // and is passed to sendRemoteSettings as it is.
                sendRemoteSettings(session);
            }
        };

        // A resolved counter answers at once. Otherwise the cloud account type decides: ordinal 0
        // resolves as PREMIUM and 1 as FREEMIUM, both starting the clock now, while 2 asks the
        // cloud for getFreeTime before answering.
        FreeTimeCounter counter = this.freeTimeCounter;
        if (counter.resolved) {
            c.onStartResult(counter.isFreemium(), counter.getRemainingTime());
        } else {
            int accountType = counter.cloudAccount.getAccountType().ordinal();
            if (accountType == 0) {
                counter.startTime = System.currentTimeMillis();
                counter.freeTimeResult = null;
                counter.accountType = CloudAccountType.PREMIUM;
                counter.resolved = true;

                c.onStartResult(counter.isFreemium(), counter.getRemainingTime());
            } else if (accountType == 1) {
                counter.startTime = System.currentTimeMillis();
                counter.freeTimeResult = null;
                counter.accountType = CloudAccountType.FREEMIUM;
                counter.resolved = true;

                c.onStartResult(counter.isFreemium(), counter.getRemainingTime());
            } else if (accountType == 2) {
                // Free time has to be fetched from the cloud first.
                CompletionCallback yield3 = new CompletionCallback(counter, c);
                ParseCallbackWrapper wrapper = new ParseCallbackWrapper(yield3, 0);
                ParseCloud.callFunction("getFreeTime", null, new ParseResultCallback(wrapper, 0), true);
            }
        }
    }

    /**
     * Reverses onFirstSessionAdded: the app session is marked available again and XMPP connection
     * successes are no longer observed.
     */
    @Override
    public void onLastSessionRemoved() {
        AppSession.getInstance().sessionAvailable = Boolean.TRUE;

        XmppConnection connection = AppSession.getInstance().xmppClient.connection;
        connection.successListeners.removeListener(connectionSuccessListener);

        logger.info("All stations disconnected.");
    }

    @Override
    public void onVideoBroadcastingChanged() {
        Collection$_EL.stream(getSessions())
                .filter(ActiveSessionPredicate.AWAITING_VIDEO_CHANGE)
                .forEach(SessionStopper.NOTIFY_VIDEO_CHANGE);
    }

    /**
     * The condition is wrapped in a JidPredicate before matching; an empty session list gives
     * false.
     */
    public final boolean anySessionMatches(SessionCondition test) {
        return Collection$_EL.stream(getSessions()).anyMatch(new JidPredicate(test));
    }

    /**
     * @return has at least one video session
     */
    public final boolean anyVideoSession() {
        return anySessionMatches(AutoReconnectReason.HAS_RUNNING_VIDEO);
    }

    /**
     * @return true if at least one parent station is connected
     */
    public boolean hasConnectedSessions() {
        return !getSessions().isEmpty();
    }

    /**
     * Unlike the state built in handleStartRpc, this one includes the camera state but no silence
     * duration.
     */
    public BabyStationState buildState() {
        BabyStationState state = new BabyStationState();
        state.builder.setSettings(settings.buildSettingsMessage());
        state.builder.setBatteryStatus(battery.status.toProto());
        if (lullabyPlayer != null) {
            state.builder.setLullabyState(lullabyPlayer.buildState());
        }
        state.builder.setCameraState(cameraAndDisplay.buildCameraState());
        return state;
    }

    /**
     * Milliseconds since the monitoring session's startTime, or 0 when there is no session.
     */
    public long getMonitoringDuration() {
        ActiveMonitoringSession session = monitoringSession;
        return session != null ? System.currentTimeMillis() - session.startTime : 0L;
    }

    /**
     * Caps the requested quality by what the platform camera allows for the number of sessions
     * sending video, and the lower ordinal wins. For example, a limit at ordinal 1 against a
     * request at ordinal 2 returns the limit. Without a platform listener or a limit, the request
     * is returned unchanged.
     */
    public WebRtcVideoQuality limitVideoQuality(WebRtcVideoQuality quality) {
        int videosout = (int) Collection$_EL.stream(getSessions()).filter(ActiveSessionPredicate.SENDING_VIDEO).count();

        SafeListener platformListeners = cameraAndDisplay.platformInboundListeners;
        Object platformListener = platformListeners.dispatching ? platformListeners.pendingListener : platformListeners.listener;
        WebRtcVideoQuality limited;
        if (platformListener == null) {
            limited = null;
        } else {
            limited = ((CameraAndDisplay.CameraPlatformInbound) platformListeners.getListener()).getVideoQuality(videosout);
        }
        if (limited == null) {
            return quality;
        }

        return limited.ordinal() < quality.ordinal() ? limited : quality;
    }

    /**
     * The audio output channel is removed after AbstractStation drops the session.
     */
    @Override
    public void removeSession(BabyToParentSession session) {
        logger.info("Disconnecting PS - " + session.remoteJid);
        super.removeSession(session);
        AudioManager.getInstance().removeOutputChannel(session.audioOutput, ReceiverEvent.OUTPUT_REMOVED);
    }

    /**
     * The originating session's jid goes to SendMessageCallback together with the message; a null
     * session gives a null jid.
     */
    public void sendCameraState(@Nullable final AbstractConnectedSession fromSession) {
        final Messages.CameraAndFlashlightState cameraState = cameraAndDisplay.buildCameraStateMessage();
        Jid jid = fromSession != null ? fromSession.remoteJid : null;
        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE, new SendMessageCallback(jid, cameraState));
    }

    public void sendRemoteSettings(@Nullable AbstractConnectedSession fromSession) {
        final Messages.DataRemoteSettingsMessage msg = new Messages.DataRemoteSettingsMessage(settings.buildSettingsMessage());
        Jid jid = fromSession != null ? fromSession.remoteJid : null;
        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE, new SendMessageCallback(jid, msg));
    }

    /**
     * The argument is not compared: whichever single listener is held, or pending during dispatch,
     * is cleared.
     */
    @ObjectiveCName("removeListener:")
    public void removeListener(@Nullable BabyStationListener babyStationListener) {
        SafeListener safeListener = listeners;
        if (safeListener.dispatching) {
            safeListener.pendingListener = null;
        } else {
            safeListener.listener = null;
        }
    }

    /**
     * The connected presence carries the avatar's server id and the current monitoringId, while
     * the plain sender presence below carries only the avatar; both use null when there is no
     * avatar.
     */
    public final void sendSenderConnectedPresence() {
        BaseDbAvatar avatar = settings.findAvatar();
        HashMap params = ParamMap.create(
                "avatar_id", avatar != null ? avatar.getServerId() : null,
                "monitoring_id", monitoringId);
        xmppClient2.setPresence(new Presence(PresenceStatus.SENDER_CONNECTED, params));
    }

    public final void sendSenderPresence() {
        BaseDbAvatar avatar = settings.findAvatar();
        HashMap params = CloudParams.create("avatar_id", avatar != null ? avatar.getServerId() : null);
        xmppClient2.setPresence(new Presence(PresenceStatus.SENDER, params));
    }

    /**
     * Setting the state the station already has returns without logging and without touching
     * parentCallback.
     */
    public final void setConnectionsState(BabyStationConnectionsState newState, @Nullable final SimpleCallback parentCallback) {
        // parentCallback is wrapped with this station in a CompletionCallback. The wrapper is
        // completed directly in the start and fallback branches and passed into a TimedCallback
        // chain when monitoring ends.
        CompletionCallback yield = new CompletionCallback(this, parentCallback);

        final BabyStationConnectionsState oldValue = connectionsState;
        if (oldValue != newState) {
            connectionsState = newState;

            logger.info("State changed to: " + newState);

            // Monitoring ends only on the move from AT_LEAST_ONE_STATION_CONNECTED to idle;
            // leaving FIRST_STATION_PREPARING_CONNECTION for idle takes the last branch and only
            // completes the wrapper.
            if (newState == BabyStationConnectionsState.NO_STATION_CONNECTED &&
                    oldValue == BabyStationConnectionsState.AT_LEAST_ONE_STATION_CONNECTED) {

                // Duration is read before the monitoring session is finished and cleared below,
                // since getMonitoringDuration returns 0 without a session.
                long dur = getMonitoringDuration();
                TimedCallback yield2 = new TimedCallback(yield, dur);

                AppState.getInstance().markMonitoringFinished();

                audioMonitor.stopMonitoring(AudioCallbacks.MONITORING_PAUSED);
                cameraAndDisplay.stopPreview();
                cameraAndDisplay.cameraManager.displayBrightness = 0.1F;
                if (!cameraAndDisplay.displayOff) {
                    cameraAndDisplay.dimDisplay();
                }
                // The hardware flag is read again after stopping, and CAMERA_STOPPED is announced
                // only if it is still set.
                if (cameraAndDisplay.videoHardwareStarted) {
                    cameraAndDisplay.stopVideoCapture();
                    cameraAndDisplay.stopPreview();
                    if (cameraAndDisplay.videoHardwareStarted) {
                        cameraAndDisplay.platformInboundListeners.notifyListener(ReceiverEvent.CAMERA_STOPPED, false);
                        cameraAndDisplay.videoHardwareStarted = false;
                    }
                }
                monitoringId = null;
                sendSenderPresence();

                if (AppFocus.getInstance().state.isBackground()) {
                    AppSession.getInstance().serviceManagerListeners.notifyListener(AutoReconnectReason.MONITORING_STOPPED, false);
                }

                // end monitoring session
                if (monitoringSession != null) {
                    monitoringSession.finish();
                    monitoringSession.release();
                    monitoringSession = null;
                }

                // Free-time settlement: an unresolved counter goes straight on. A freemium counter
                // reads consumed time before reset and reports it through consumeFreeTime when
                // above 0, so 90000 ms spent becomes consumedTime 90000. Any other resolved
                // account is just reset.
                ChainedCallback next = new ChainedCallback(yield2, 1);

                if (!freeTimeCounter.resolved) {
                    next.onDone();
                } else if (freeTimeCounter.isFreemium()) {
                    long spentTime = freeTimeCounter.getConsumedTime();
                    freeTimeCounter.reset();
                    ChainedCallback yield4 = new ChainedCallback(next, 2);
                    if (spentTime > 0) {
                        ParseCallbackWrapper wrapper = new ParseCallbackWrapper(yield4, 1);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("consumedTime", spentTime);
                        ParseCloud.callFunction("consumeFreeTime", params, new ParseResultCallback(wrapper, 1), true);
                    } else {
                        yield4.onDone();
                    }
                } else {
                    freeTimeCounter.reset();
                    next.onDone();
                }

            } else if (newState == BabyStationConnectionsState.AT_LEAST_ONE_STATION_CONNECTED) {
                // A new random monitoring id is shared with the lullaby player and the new
                // monitoring session.
                String newMonitoringId = monitoringId = UUIDUtils.randomUuid();

                if (lullabyPlayer != null) {
                    lullabyPlayer.monitoringId = newMonitoringId;
                }

                // Silence timing restarts for each monitoring period.
                silenceStartTime = -1;

                // start monitoring session
                ActivityLogSyncManager manager = ActivityLogSyncManager.getInstance();

                String sessionMonitoringId = monitoringId;
                BaseDbAvatar avatar = settings.findAvatar();
                String deviceId = hardwareDevice.getSerialNumber();

                String xmppDomain = AppSession.getInstance().xmppDomain;
                // Falls back to the configured default domain when the app session has no XMPP
                // domain.
                xmppDomain = xmppDomain == null ? TTMonitorApp.getInstance().monitorConfiguration.defaultDomain : xmppDomain;

                boolean isFreemium = freeTimeCounter.accountType == CloudAccountType.FREEMIUM;

                ActiveMonitoringSession session = new ActiveMonitoringSession(sessionMonitoringId,
                        manager.fileUploadManager,
                        manager.cloudCodeQueue,
                        xmppDomain,
                        isFreemium);

                Long avatarRowId = avatar == null ? null : Long.valueOf(avatar.getRowId());
                // The session is started inline: flag and clock are set, its database row gets
                // device, avatar and start time and is saved, the duration counter starts and the
                // event and video counts reset.
                Preconditions.q(!session.started, "Session already started");
                if (ActiveMonitoringSession.logLevel.isVerbose()) {
                    ActiveMonitoringSession.logger.fine("Start session");
                }
                session.started = true;
                session.startTime = System.currentTimeMillis();
                HighLowPriorityQueue queue = session.uploadManager.queue;
                // Uploads already queued are demoted to LOW priority while holding the queue's
                // item lock.
                synchronized (queue.items) {
                    Iterator iterator = queue.items.iterator();
                    while (iterator.hasNext()) {
                        ((HighLowPriorityQueue.Item) iterator.next()).priority = HighLowPriorityQueue.Priority.LOW;
                    }
                }
                session.dbSession.set(BaseDbActivityLogSession.DEVICE_ID, deviceId);
                session.dbSession.set(BaseDbActivityLogSession.AVATAR_ID, avatarRowId);
                DbActivityLogSession dbSession = session.dbSession;
                Long startedAt = System.currentTimeMillis();
                dbSession.set(BaseDbActivityLogSession.STARTED_AT, startedAt);
                session.sessionDao.database.save(dbSession);
                session.startTime = System.currentTimeMillis();
                session.durationCounter.start();
                session.eventCount = 0;
                session.videoCount = 0;
                // The field is assigned only after the session has been set up and saved.
                monitoringSession = session;

                AudioBabyMonitor monitor = audioMonitor;
                // Audio moves from ONLY_CHECK_AUDIO to MONITORING with a reset voice detector in
                // the SILENT state, and the audio source is unsuspended.
                Preconditions.p(monitor.monitorState == AudioBabyMonitor.MonitorState.ONLY_CHECK_AUDIO);
                monitor.monitorState = AudioBabyMonitor.MonitorState.MONITORING;
                monitor.voiceDetector.reset();
                monitor.setVoiceState(VoiceState.SILENT);
                monitor.audioSource.suspended = false;

                // Connected presence is sent only if it is not already the current status.
                if (xmppClient2.presence.status != PresenceStatus.SENDER_CONNECTED) {
                    sendSenderConnectedPresence();
                }

                // The display time update is skipped only while a night light exists and is
                // paused.
                if (nightLight == null || !nightLight.paused) {
                    cameraAndDisplay.notifyTimeUpdate(10000L);
                }

                // The station registers on the new session twice: MonitoringListener for
                // monitoring events and BabyStation$9 for activity-log updates, each in its own
                // single-listener slot.
                ActiveMonitoringSession current = monitoringSession;
                MonitoringListener monitoringListener = new MonitoringListener(this);
                SafeListener monitoringListeners = current.monitoringListeners;
                if (monitoringListeners.dispatching) {
                    monitoringListeners.pendingListener = monitoringListener;
                } else {
                    monitoringListeners.listener = monitoringListener;
                }

                BabyStation$9 updateListener = new BabyStation$9(this);
                SafeListener updateListeners = current.activityLogUpdateListeners;
                if (updateListeners.dispatching) {
                    updateListeners.pendingListener = updateListener;
                } else {
                    updateListeners.listener = updateListener;
                }

                // The wrapper completes and monitoring_started is logged only after the session is
                // wired up.
                yield.onDone();
                AnalyticsEventLogger.getInstance().eventLogger.logEvent("monitoring_started", null);
            } else {
                yield.onDone();
            }
        }
    }

    /**
     * Sets started, which only release clears again. It applies the saved mic sensitivity and
     * range, attaches the audio and battery listeners, initialises and starts the camera, and then
     * attaches the audio source to a monitor in the OFF state.
     */
    public void startMonitoring() {
        Preconditions.p(!started);

        this.started = true;
        this.stationsPaused = false;
        // These values come from saved settings; later changes arrive through settingsListener.
        audioMonitor.audioSource.volumeProducer.sensitivity = settings.getMicSensitivityLevel().getSensitivity();
        audioMonitor.setRange(settings.micRange);
        audioMonitor.setListener(audioListener);

        // Removed again in release.
        battery.listeners.addListener(batteryStateListener);

        BabyStationCameraManager cameraManager = cameraAndDisplay.cameraManager;
        if (!cameraManager.initialized) {
            cameraManager.listeners.notifyListener(new CameraManagerTask(cameraManager, 2), false);
        }
        cameraAndDisplay.startCamera(null);

        AudioBabyMonitor monitor = audioMonitor;
        ReleaseStep onAudioStarted = new ReleaseStep(this, 0);
        if (AudioBabyMonitor.logLevel.isVerbose()) {
            AudioBabyMonitor.logger.fine("start - monitor state: " + monitor.monitorState);
        }
        Preconditions.p(monitor.monitorState == AudioBabyMonitor.MonitorState.OFF);
        // StartAudioCallback is given the monitor together with ReleaseStep(this, 0) for when the
        // source has been attached.
        monitor.audioManager.attachAudioSource(monitor.audioSource, new StartAudioCallback(monitor, onAudioStarted, 0));
    }

    /**
     * The session is marked INITIALIZING_OR_DESTROYING before removal. If it was the last one,
     * callback goes to setConnectionsState, which ends monitoring. Otherwise listeners are told,
     * and callback runs here unless the caller has already responded. The analytics count is taken
     * after removal, so it is 0 when the last parent leaves.
     */
    public final void disconnectSession(BabyToParentSession session, boolean alreadyResponded, @Nullable SimpleCallback callback) {
        session.connectionState = AbstractConnectedSession.ConnectionState.INITIALIZING_OR_DESTROYING;
        removeSession(session);
        int size = getSessions().size();
        if (size == 0) {
            setConnectionsState(BabyStationConnectionsState.NO_STATION_CONNECTED, callback);
        } else {
            listeners.notifyListener(new SessionCallback(session, 0), false);
            if (callback != null && !alreadyResponded) {
                callback.onDone();
            }
        }
        AnalyticsEventLogger analytics = AnalyticsEventLogger.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("stations_count", size);
        analytics.eventLogger.logEvent("ps_disconnected", params);
    }

    public void stopVideoCaptureIfNoMoreNeeded() {
        if (logLevel.isVerbose()) {
            logger.fine("stopVideoCaptureIfNoMoreNeeded - isVideoHardwareStarted" + cameraAndDisplay.videoHardwareStarted +
                    ", anySessionWithRunningVideo: " + anyVideoSession());
        }

        // Camera hardware stops only when it is running and no session has running video or needs
        // the camera.
        if (cameraAndDisplay.videoHardwareStarted && !anyVideoSession() && !anySessionMatches(AutoReconnectReason.NEEDS_CAMERA)) {
            CameraAndDisplay camera = cameraAndDisplay;
            camera.stopVideoCapture();
            camera.stopPreview();
            if (camera.videoHardwareStarted) {
                camera.platformInboundListeners.notifyListener(ReceiverEvent.CAMERA_STOPPED, false);
                camera.videoHardwareStarted = false;
            }
        }
    }

    /**
     * Voice cancellation stays on unless at least one session matches WITHOUT_VOICE_CANCELLATION,
     * which disables it on the shared input; the source's flag records the choice.
     */
    public void updateVoiceCancellation() {
        boolean anyMatch = Collection$_EL.stream(getSessions()).anyMatch(ActiveSessionPredicate.WITHOUT_VOICE_CANCELLATION);
        BabyStationAudioSource audioSource = audioMonitor.audioSource;
        if (anyMatch) {
            audioSource.audioInput.setOptions(AudioManager.AudioOptions.DISABLE_VOICE_CANCELLATION);
        } else {
            audioSource.audioInput.setOptions(AudioManager.AudioOptions.ENABLE_VOICE_CANCELLATION);
        }
        audioSource.voiceCancellationDisabled = anyMatch;
    }

    /**
     * Every frame goes to the sessions first. It is also buffered into the current video event's
     * recorder, but only while that recorder is recording and has seen a key frame, and it is
     * flushed when the buffer fills. The session lock is always taken before the recorder lock.
     */
    @Override
    public void onVideoData(@Nonnull Object data, @Nonnull Object metadata) {
        forEachSession(new SendMessageCallback(data, metadata));
        ActiveMonitoringSession session = monitoringSession;
        if (session != null) {
            synchronized (session) {
                CurrentActivityLogVideoEvent videoEvent = session.currentVideoEvent;
                if (videoEvent != null) {
                    VideoRecorder recorder = videoEvent.videoRecorder;
                    synchronized (recorder) {
                        if (recorder.recording && recorder.hasKeyFrame) {
                            recorder.frameBuffer.add(data);
                            if (recorder.frameBuffer.isFull()) {
                                recorder.flush();
                            }
                            recorder.processFrames();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void sendSessionMessage(AbstractMessage message, Jid jid) {
        // Both senders reach only ONLINE sessions; this one passes the jid to SendMessageCallback,
        // while sendMessageToAll wraps the message in AwakeSleepingHandler.
        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE, new SendMessageCallback(jid, message));
    }

    @Override
    public void sendMessageToAll(AbstractMessage message) {
        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE, new AwakeSleepingHandler(message));
    }

    @Override
    public void release() {
        // Setting released first makes start RPCs that arrive during teardown return early.
        released = true;

        listeners.release();

        logger.info("BabyStation release...");

        AppSession.getInstance().serviceManagerListeners.notifyListener(AutoReconnectReason.STATION_RELEASED, false);

        final ReleaseStep finishStep = new ReleaseStep(this, 1);

        // A started station detaches its listeners, clears presence and stops the monitor,
        // stopping an active MONITORING state through stopMonitoring first. ReleaseTask wraps
        // ReleaseStep(this, 1) for when that is done. An unstarted station calls the step directly
        // with no exception.
        if (started) {
            started = false;

            audioMonitor.setListener(null);
            battery.listeners.removeListener(batteryStateListener);

            xmppClient2.setPresence(Presence.empty());

            AudioBabyMonitor monitor = this.audioMonitor;
            ReleaseTask releaseTask = new ReleaseTask(finishStep, 1);
            Logger monitorLogger = AudioBabyMonitor.logger;
            monitorLogger.info("stop - monitor state: " + monitor.monitorState);
            if (AudioBabyMonitor.logLevel.isVerbose()) {
                monitorLogger.fine("stop - monitor state: " + monitor.monitorState);
            }
            if (monitor.monitorState == AudioBabyMonitor.MonitorState.MONITORING) {
                monitor.stopMonitoring(new CompletionCallback(monitor, releaseTask));
            } else {
                monitor.stop(releaseTask);
            }
        } else {
            finishStep.onFinished(null);
        }
    }

    /**
     * Marks the app session unavailable and observes XMPP connection successes while parents are
     * connected; onLastSessionRemoved undoes both.
     */
    @Override
    public void onFirstSessionAdded() {
        AppSession.getInstance().sessionAvailable = Boolean.FALSE;

        XmppConnection connection = AppSession.getInstance().xmppClient.connection;
        connection.successListeners.addListener(connectionSuccessListener);
    }

    // A static method cannot call super.release() on another instance directly.
    private void superRelease() {
        super.release();
    }
}
