/*
 * Runs the sending side of monitoring: it wires microphone, camera, motion, tilt, battery, focus
 * and settings listeners, answers parent stations' start requests, and owns the activity log
 * session that records events. The monitoring state drives the work. The first parent session
 * added moves it to ACTIVE_MONITORING_RUNNING, which creates or restores the
 * ActiveMonitoringSession and starts microphone and camera. Removing the last session, unless an
 * independent run is going, moves it back to NO_ACTIVE_MONITORING, which finishes that session and
 * resets the persisted state. Audio frames flow from the mic monitor into the awake event's file
 * and out to online sessions, while motion, tilt and exposure changes add or remove motion
 * detector interruptions.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.SenderStationAudioSource;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseInstallation;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetector;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetectorListener;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltState;
import com.eldalix.ttm.backend.common.core.utils.StringUtils;
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.scheduler.ScheduledMonitoringManager;
import com.eldalix.ttm.backend.common.scheduler.Scheduler;
import com.eldalix.ttm.backend.common.scheduler.SchedulerTask;
import com.eldalix.ttm.backend.common.scheduler.SchedulerTaskFilter;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.ServiceManagerListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import pb.PbComm.BatteryStatus.BatteryState;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStateListener;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.common.tasks.stations.AudioMonitor;
import com.eldalix.ttm.backend.common.tasks.stations.SenderAudioListener;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera;
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing;
import com.eldalix.ttm.backend.common.tasks.stations.sender.SenderStation;
import com.eldalix.ttm.backend.common.tasks.stations.sender.StationCameraManager;
import com.eldalix.ttm.backend.common.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.common.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.common.utils.DateUtils;
import com.eldalix.ttm.backend.common.utils.DelayedTask;
import com.eldalix.ttm.backend.common.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.common.video.VideoCache;
import com.eldalix.ttm.backend.common.video.VideoEncoderListener;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorListener;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorInterruption;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorState;
import com.eldalix.ttm.backend.monitors.MonitorsAppState;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.AbstractActivityLogFile;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogFileUploadManager;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogSyncManager;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.AwakeEventCompletionCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogVideoEvent;
import com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.ActivityLogMotionCapture;
import com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.ActivityLogNoiseCapture;
import com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.EventsSettings;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightFunctionality;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.AbstractBabyStationSettings;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.BabyStationSettingsListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.LocalBabyStationSettings;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.eldalix.ttm.backend.monitors.types.Sex;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.sql.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbAppState;
import pb.PbComm;

public class BabyStation extends SenderStation<BabyToParentSession> implements BabyStationCommunicationProvider {

    /**
     * Guards the fine-level logs of this class; the info-level logs are written without this
     * check.
     */
    public static final LogLevel LOG_LEVEL = LogLevel.DEBUG;
    public static final Logger LOGGER = TMLog.getLogger(BabyStation.class, LOG_LEVEL.level);
    public static final AbstractHardwareDevice HARDWARE_DEVICE = MonitorsApp.getInstance().getHardwareDevice();
    public static final MonitorsConfiguration CONFIGURATION = MonitorsConfiguration.getInstance();

    /**
     * The activity log session of the current monitoring run. setMonitoringState sets it on
     * entering ACTIVE_MONITORING_RUNNING and clears it on stopping, and finishRelease clears an
     * unfinished one. The audio callbacks copy it into a local and lock on it.
     */
    public ActiveMonitoringSession activeSession;

    /**
     * When present, entering ACTIVE_MONITORING_RUNNING reuses its monitoring id and restores the
     * stored session instead of starting a new one. It is released and set to null once monitoring
     * stops, so later runs start fresh.
     */
    public AfterCrashRestorer afterCrashRestorer = AfterCrashRestorer.create();

    /**
     * While the independent run is running, removing the last parent session does not stop
     * monitoring (see removeConnectedSession). Its start, stop and change are announced to the
     * baby station listeners.
     */
    public final BabyStationIndependentRun independentRun = new BabyStationIndependentRun(this, new BabyStationIndependentRun.Listener() {
        @Override
        public final void onIndependentRunStarted() {
            if (LOG_LEVEL.isEnabled()) LOGGER.fine("Independent run started");
            babyStationListeners.notifyListeners(new BabyStationCallbackDispatcher(21));
        }

        @Override
        public final void onIndependentRunStopped() {
            if (LOG_LEVEL.isEnabled()) LOGGER.fine("Independent run stopped");
            babyStationListeners.notifyListeners(new BabyStationCallbackDispatcher(20));
        }

        @Override
        public final void onIndependentRunChanged() {
            babyStationListeners.notifyListeners(new BabyStationCallbackDispatcher(19));
        }
    });

    /**
     * Applies changes of the local settings to the live components: mic sensitivity and range,
     * avatar presence, and motion sensitivity together with everything that depends on it.
     */
    public BabyStationSettingsListener settingsListener = new BabyStationSettingsListener() {
        @Override
        public final void onSettingsLoaded() {
        }

        @Override
        public final void onMicSensitivityChanged(@Nonnull MicSensitivityLevel level) {
            // The level's ratio becomes the volume producer's sensitivity, the same value
            // initialize() sets from the stored level.
            AudioMonitor monitor = micMonitor;
            monitor.audioSource.volumeProducer.sensitivity = level.getRatio();
        }

        @Override
        public final void onMicRangeChanged(float boost) {
            micMonitor.setSensitivityCorrection(boost);
        }

        @Override
        public final void onAvatarChanged() {
            // The presence is sent again in whichever sender form is current, so parents see the
            // new avatar; any other status is left alone.
            PresenceStatus status = SenderStation.presenceManager.presence.status;
            if (status == PresenceStatus.SENDER) {
                sendPresence();
            } else if (status == PresenceStatus.SENDER_CONNECTED) {
                sendPresenceConnected();
            }

            // A running, unfinished session also records the new avatar's row id in its database
            // row, or null when no avatar is found, and the row is persisted at once.
            if (activeSession != null && !activeSession.isFinished()) {
                BaseDbAvatar avatar = localSettings.findAvatar();
                Long avatarId = avatar != null ? Long.valueOf(avatar.getRowId()) : null;
                ActiveMonitoringSession session = activeSession;
                AbstractDao dao = session.sessionDao;
                Property.LongProperty property = BaseDbActivityLogSession.AVATAR_ID;
                DbActivityLogSession dbSession = session.session;
                dbSession.set(property, avatarId);
                dao.database.persist(dbSession);
            }
        }

        @Override
        public final void onMotionSensitivityChanged(@Nonnull CameraMotionDetectionSensitivity sensitivity) {
            // The capture flags are recomputed first, because the tiltEnabled test below depends
            // on the new motion sensitivity.
            updateCaptureFlags();

            CameraMotionDetector detector = motionDetector;
            // The sensitivity is changed under the detector's lock, as in the constructor: OFF
            // disables the detector and any other level restarts it.
            synchronized (detector) {
                detector.sensitivity = sensitivity;
                if (sensitivity == CameraMotionDetectionSensitivity.OFF) {
                    detector.disable();
                } else {
                    detector.restart();
                }
            }

            // The camera state is refreshed because the state provider's isMotionDetectionEnabled
            // now answers differently.
            cameraAndDisplay.refreshState();

            // Tilt detection runs only while tiltEnabled, which means that video capture is
            // configured or motion detection is on.
            if (tiltEnabled) {
                tiltDetector.start();
            } else {
                tiltDetector.stop();
            }
            // The video cache is cleared if it is no longer needed, and the parents receive a
            // state message with the new detector state.
            updateVideoCache();
            sendStateUpdate();
        }
    };

    public BatteryStateListener batteryListener = new BatteryStateListener() {
        @Override
        public final void onStatusChanged(@Nonnull BatteryStatus status) {
            // The status goes to every station, including those the independent run tracks without
            // a connection.
            BatteryStatusConsumer consumer = new BatteryStatusConsumer(this, status);
            forEachStation(consumer);
        }

        @Override
        public final void onChargingStateChanged() {
            // The camera state is refreshed first, because isCharging feeds the display decisions;
            // only online sessions then receive the status.
            cameraAndDisplay.refreshState();
            BatteryStatus status = batteryMonitor.status;
            forEachOnlineSession(new BabyStationCallbackAdapter(8, status));
        }
    };

    public final Scheduler scheduler = Scheduler.getInstance();
    public final ScheduledMonitoringManager scheduledMonitoring = new ScheduledMonitoringManager();

    /**
     * Id of the current monitoring run. It is set on entering ACTIVE_MONITORING_RUNNING, from the
     * crash restorer or as a fresh UUID, and reset to null on stopping. It is sent in the
     * connected presence and in start responses.
     */
    public String monitoringId = null;
    public BabyStationMonitoringState monitoringState = BabyStationMonitoringState.NO_ACTIVE_MONITORING;
    /**
     * Time in ms at which the voice state went from NOISY to SILENT, or -1 when unknown; it is
     * reset to -1 at each monitoring start and read by silentDuration().
     */
    public long silentSince = -1L;
    /**
     * Time in ms of the last motion, or -1 when none is recorded; it is reset at each monitoring
     * start and read by buildStateMessage.
     */
    public long lastMotionTime = -1L;

    /**
     * Guards initialize() and release(): initialize() refuses INITIALIZED and INITIALIZING, and
     * release() does its full teardown only from those two states.
     */
    public BabyStationInternalState internalState = BabyStationInternalState.NOT_INITIALIZED;

    /**
     * Set when the app went to the background with no connected parent, after the audio listener
     * was detached and the presence set to NOT_CHOSEN_YET. The next return to the foreground
     * undoes both and clears it.
     */
    public boolean pendingPresence = false;

    /**
     * Derived by updateCaptureFlags; it decides whether the tilt detector runs.
     */
    public boolean tiltEnabled = false;

    /**
     * Derived by updateCaptureFlags; isVideoCacheNeeded consults it when no video event is
     * running.
     */
    public boolean videoMotionEnabled = false;

    public Runnable onRestore = null;

    /**
     * Added to the XMPP connection's listeners when the first station connects, and removed when
     * all stations have disconnected.
     */
    public BabyStationConnectionListener connectionListener = new BabyStationConnectionListener(this);

    public BabyStationEventsSettingsListener activityLogListener = new BabyStationEventsSettingsListener(this);

    /**
     * Hears the running activity log session: updates go to the parents that follow the log, each
     * created event (awake/sleeping) feeds every connected session's notifications generator, and a
     * finished, failed or interrupted recording is reported to the parents recording. Awake events go
     * on at once (the photo taken for an event is left out).
     */
    public final ActiveMonitoringSession.ActivityLogUpdateListener activityLogUpdateListener = new ActiveMonitoringSession.ActivityLogUpdateListener() {
        @Override
        public void onUpdateMessage(MonitorsMessages.ActivityLogUpdateMessage updateMessage) {
            forEachOnlineSession(new BabyStationCallbackAdapter(4, updateMessage));
        }

        @Override
        public void onEventCreated(CurrentActivityLogEvent event) {
            // The callback is completed at once. The photo context instead waits for the event's
            // remote id before sending.
            new BabyStationCallback(BabyStation.this, 1, event).onDone();
        }

        @Override
        public void onVideoPreview(@Nonnull ActivityLogVideoPreview preview) {
            new BabyStationCallback(BabyStation.this, 0, preview).onDone();
            // The camera may have been kept busy by the recording, so its usage is re-evaluated
            // after the preview is passed on.
            cameraAndDisplay.updateCameraUsage();
        }

        @Override
        public void onEventWithData(@Nonnull CurrentActivityLogEvent event, @Nonnull AwakeEventCompletionCallback completionCallback) {
            completionCallback.onDone();
        }

        @Override
        public void onEventStarted() {
            // Every session is visited here, online or not, unlike the update messages, which
            // reach online sessions only.
            forEachSession(new BabyStationCallbackDispatcher(4));
            cameraAndDisplay.updateCameraUsage();
        }

        @Override
        public void onEventFinished() {
            // The camera may no longer be needed once the event ends, so its usage is
            // re-evaluated.
            forEachSession(new BabyStationCallbackDispatcher(3));
            cameraAndDisplay.updateCameraUsage();
        }
    };

    public DeviceTiltDetectorListener tiltListener = new DeviceTiltDetectorListener() {
        @Override
        public final void onTiltStateChanged(@Nonnull DeviceTiltState state) {
            // A lying device adds the LYING_DEVICE interruption to the motion detector, and any
            // other tilt state removes it.
            if (state == DeviceTiltState.LYING) {
                motionDetector.addInterruption(CameraMotionDetectorInterruption.LYING_DEVICE);
            } else {
                motionDetector.removeInterruption(CameraMotionDetectorInterruption.LYING_DEVICE);
            }
            // The camera and the cache follow the new tilt: isVideoCacheNeeded is false while the
            // device is lying, so the cache is cleared then.
            cameraAndDisplay.refreshState();
            updateVideoCache();
        }
    };

    public CloudAccountListener cloudAccountListener = new CloudAccountListener() {
        @Override
        public final void onCloudAccountUpdated() {
            if (!CloudAccount.hasCurrentUser()) {
                // if cloud service is disabled, turn the cloud sync off in the running session
                if (activeSession != null && activeSession.isSyncEnabled()) {
                    AbstractModel model = activeSession.session;
                    // Only the in-memory model of the session changes; no persist call follows
                    // here.
                    model.set(BaseDbActivityLogSession.SYNC_ENABLED, Boolean.FALSE);
                }
            }
        }
    };

    /**
     * Local listeners for baby station events, notified through dispatcher objects and released in
     * release().
     */
    public final WeakMainThreadListener<BabyStationListener> babyStationListeners = new WeakMainThreadListener<>();
    public final MulticastListener<BabyStationStateListener> stateListeners = new MulticastListener<>();

    public AppFocus.FocusStateListener focusListener = new AppFocus.FocusStateListener() {
        @Override
        public final void onFocusStateChanged(AppFocus.State state) {
            // ordinal 1 is the background state, ordinal 0 the foreground state
            int ordinal = state.ordinal();
            if (ordinal == 1) {
                // Entering the background enables platform audio unless a lullaby is playing.
                if (lullabyPlayer == null || !lullabyPlayer.isPlaying()) {
                    AudioManager.getInstance().setPlatformEnabled(true);
                }

                // The service-manager listeners are told only when something must keep running in
                // the background: a connected parent or a playing lullaby.
                if (hasConnectedStations() || (lullabyPlayer != null && lullabyPlayer.isPlaying())) {
                    AppSession.getInstance().serviceManagerListeners.notifyListeners(new BabyStationCallbackDispatcher(22));
                }

                // Connected parents are told the app is in the background. With no parent, the
                // station stops feeding mic data and withdraws its sender presence;
                // pendingPresence makes this happen only once until the app is in the foreground
                // again.
                if (hasConnectedStations()) {
                    sendMessageToAll(new MonitorsMessages.AppStateMessage(PbComm.AppStateMessage.AppState.BACKGROUND));
                } else if (!pendingPresence) {
                    pendingPresence = true;
                    micMonitor.listeners.removeListener(audioListener);
                    SenderStation.presenceManager.setPresence(new Presence(PresenceStatus.NOT_CHOSEN_YET, null));
                }
            } else if (ordinal == 0) {
                AudioManager.getInstance().setPlatformEnabled(false);
                AppSession.getInstance().serviceManagerListeners.notifyListeners(new BabyStationCallbackDispatcher(23));

                // Reinitialize audio functionality
                if (internalState != BabyStationInternalState.INITIALIZED && internalState != BabyStationInternalState.INITIALIZING) {
                    BabyStation.this.initialize();
                }

                // Now resend presence
                if (pendingPresence) {
                    if (pendingPresence) {
                        // A presence withdrawn in the background is restored by re-attaching the
                        // audio listener before the presence is sent.
                        micMonitor.listeners.addListener(audioListener);
                        sendPresence();
                        pendingPresence = false;
                    }
                }

                // The final presence follows whether any parent is connected: SENDER_CONNECTED
                // with the monitoring id, or plain SENDER.
                if (getConnectedSessions().size() != 0) {
                    sendPresenceConnected();
                } else {
                    sendPresence();
                }

                // The follow-up work runs after a 100 ms delay through AppFocusStateTask, which is
                // handed the delayed task itself.
                DelayedTask task = new DelayedTask("beforeRestoreDelay");
                task.schedule(100L, new AppFocusStateTask(BabyStation.this, task, 0));
            }
        }
    };

    public SenderAudioListener audioListener = new SenderAudioListener() {
        @Override
        public final void onAudioData(int size, RangeContainer.DataType type, boolean isSpecial, byte[] payload) {
            // The session is read once into a local, so a replacement of activeSession during the
            // call cannot switch sessions halfway.
            ActiveMonitoringSession session = activeSession;
            if (session != null) {
                if (type == AudioTypes.AUDIO_DATA) {
                    // The size is divided by 48000 and multiplied by 1000, truncated to a long.
                    // Example: size 96000 gives 2000, and size 100 gives 2.
                    long duration = (long) (size / 48000.0 * 1000.0);
                    // Under the session's lock, a local session (no cloud sync) with an unfinished
                    // awake event that has a file gets the payload appended to that file, and the
                    // event's stored duration grows by the computed amount.
                    synchronized (session) {
                        if (!session.isSyncEnabled()) {
                            CurrentActivityLogEvent event = session.currentEvent;
                            if (event != null && event.dbEvent.getType() == ActivityLogEventType.AWAKE && event.file != null) {
                                if (!event.finished) {
                                    AbstractActivityLogFile file = event.file;
                                    Preconditions.checkState(file != null);
                                    file.writeData(payload);
                                    DbActivityLogEvent dbEvent = event.dbEvent;
                                    Long newDuration = dbEvent.getDuration() + duration;
                                    dbEvent.set(BaseDbActivityLogEvent.DURATION, newDuration);
                                }
                            } else if (ActiveMonitoringSession.LOG_LEVEL.isEnabled()) {
                                ActiveMonitoringSession.LOGGER.fine("!!!!!!! Awake data - but not awake event! " + payload.length);
                            }
                        }
                    }
                }
                // Every packet, whatever its type, is forwarded to the online parents, but only
                // while a session exists.
                forEachOnlineSession(new AudioDataDeliveryCallback(size, type, isSpecial, payload));
            }
        }

        @Override
        public final void onError(Exception e) {
            babyStationListeners.notifyListeners(new BabyStationErrorNotifier(0, e));
        }

        @Override
        public final void onAudioResumed() {
            sendMessageToAll(CommonMessages.SenderStationAudioStateMessage.audioOnAgain());
        }

        @Override
        public final void onAudioInterrupted(@Nonnull AudioInterruptionReason reason) {
            // The interruption reason is mapped to the protocol enum by its ordinal, so both enums
            // have to list their reasons in the same order.
            sendMessageToAll(CommonMessages.SenderStationAudioStateMessage.audioLostTemporarily(PbComm.SenderStationAudioStateMessage.InterruptionReason.forNumber(reason.ordinal())));
        }

        @Override
        public final void onVolumeChanged(double value) {
            babyStationListeners.notifyListeners(new MicSensitivityNotifier(0, value));
        }

        @Override
        public final void onVoiceStateChanged(VoiceState state) {
            if (LOG_LEVEL.isEnabled()) LOGGER.fine("Voice state changed: " + state);
            // Voice changes drive the session's low state machine. NOISY first forwards the noisy
            // start to the connected stations and then raises it to HIGH; SILENT lowers it to LOW.
            // Without an active session, only the silence time below is tracked.
            if (activeSession != null) {
                if (state == VoiceState.NOISY) {
                    StartNoisyCallback noisyCallback = new StartNoisyCallback(0, this);
                    forEachSession(new ConnectedStationForwarder(noisyCallback, 1));
                    if (LOG_LEVEL.isEnabled()) LOGGER.fine("Start noisy part (BS)");
                    ActiveMonitoringSession session = activeSession;
                    if (ActiveMonitoringSession.LOG_LEVEL.isEnabled()) {
                        ActiveMonitoringSession.LOGGER.fine("Start noisy part");
                    }
                    session.lowStateMachine.updateState(EventState.HIGH);
                } else if (state == VoiceState.SILENT) {
                    if (LOG_LEVEL.isEnabled()) LOGGER.fine("Start sleeping part (BS)");
                    ActiveMonitoringSession session = activeSession;
                    if (ActiveMonitoringSession.LOG_LEVEL.isEnabled()) {
                        ActiveMonitoringSession.LOGGER.fine("Start sleeping part");
                    }
                    session.lowStateMachine.updateState(EventState.LOW);
                }
            }

            // Now check if BS is now completely silent
            if (micMonitor.voiceState == VoiceState.NOISY && state == VoiceState.SILENT) {
                silentSince = System.currentTimeMillis();
            }
        }

        @Override
        public final void onAudioSamples(short[] samples) {
            ActiveMonitoringSession session = activeSession;
            if (session != null) {
                synchronized (session) {
                    // A running video event receives the samples under the session's lock, the
                    // same lock the audio data path uses.
                    CurrentActivityLogVideoEvent event = session.currentVideoEvent;
                    if (event != null) {
                        event.appendAudio(samples);
                    }
                }
            }
            // The samples also feed the video cache while it is needed and switched on; a
            // cacheDuration of -1 means caching is off.
            if (isVideoCacheNeeded()) {
                VideoCache cache = videoCache;
                if (cache.cacheDuration != -1L) {
                    cache.addAudio(samples);
                }
            }
        }
    };

    public final LocalBabyStationSettings localSettings = new LocalBabyStationSettings();
    public final EventsSettings eventsSettings = new EventsSettings();

    public final BabyStationMicSensitivitySettings micSensitivitySettings;

    @Nonnull
    public final CameraAndDisplay cameraAndDisplay;

    @Nullable
    public final BabyStationLullabyPlayer lullabyPlayer;

    @Nullable
    public final NightLightFunctionality nightLight;

    public BabyStation() {
        // The capture flags are computed before anything else, because the tiltEnabled test
        // further down reads them.
        updateCaptureFlags();

        this.micSensitivitySettings = new BabyStationMicSensitivitySettings(localSettings, micMonitor.audioSource.volumeProducer);

        // Answers CameraAndDisplay's questions with the station's live values, so camera and
        // screen decisions always use the current monitoring, battery, tilt and settings state.
        this.cameraAndDisplay = new CameraAndDisplay(new CameraAndDisplay.BabyStationStateProvider() {
            @Override
            public final boolean isActive() {
                // Only ACTIVE_MONITORING_RUNNING counts as active; the preparing state does not.
                return monitoringState == BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING;
            }

            @Override
            public final boolean isDimmingEnabled() {
                return !CONFIGURATION.screenDimmingDisabled;
            }

            @Override
            public final boolean isAsleep() {
                // Any voice state other than NOISY counts as asleep.
                return micMonitor.voiceState != VoiceState.NOISY;
            }

            @Override
            public final boolean isCharging() {
                return batteryMonitor.status.state == BatteryState.CHARGING;
            }

            @Override
            public final boolean isSoundActive() {
                return lullabyPlayer != null && lullabyPlayer.isPlaying();
            }

            @Override
            public final boolean isLowBattery() {
                return batteryMonitor.status.isLow();
            }

            @Override
            public final boolean isStationConnected() {
                return hasConnectedStations();
            }

            @Override
            public final boolean isVideoRequested() {
                // True when any connected session matches the condition the dispatcher is built
                // with.
                return anySessionMatches(new BabyStationCallbackDispatcher(5));
            }

            @Override
            public final boolean isMotionDetectionEnabled() {
                return motionDetector.sensitivity != CameraMotionDetectionSensitivity.OFF;
            }

            @Override
            public final boolean isStreamRequested() {
                return anySessionMatches(new BabyStationCallbackDispatcher(0));
            }

            @Override
            public final BatteryStatus getBatteryStatus() {
                return batteryMonitor.status;
            }

            @Override
            public final boolean isDeviceLying() {
                return tiltDetector.tiltState == DeviceTiltState.LYING;
            }

            @Override
            public final boolean isVideoCaptureEnabled() {
                // Any noise capture setting other than AUDIO_ONLY needs video.
                return eventsSettings.getNoiseCapture() != ActivityLogNoiseCapture.AUDIO_ONLY;
            }
        }, this, new CameraAndDisplay.CameraAndDisplayListener() {
            @Override
            public final void onExposureChanged() {
                updateExposureInterruption();
            }

            @Override
            public final void onFlashlightChanged() {
                // An active flashlight pauses motion detection through the FLASHLIGHT_ACTIVE
                // interruption.
                if (cameraAndDisplay.cameraManager.flashlightOn) {
                    motionDetector.addInterruption(CameraMotionDetectorInterruption.FLASHLIGHT_ACTIVE);
                } else {
                    motionDetector.removeInterruption(CameraMotionDetectorInterruption.FLASHLIGHT_ACTIVE);
                }
                // The platform lights the camera's torch, or the screen, with the stored intensity.
                BabyStationCameraManager camera = cameraAndDisplay.cameraManager;
                camera.platformListeners.notifyListeners(platform -> {
                    if (camera.flashlightOn) platform.turnOnFlashlight(camera.threshold); else platform.turnOffFlashlight();
                });

                cameraAndDisplay.refreshState();
            }

            @Override
            public final void onCameraChanged() {
                sendCameraAndFlashlightState(null);
                updateExposureInterruption();
            }

            @Override
            public final void onCameraRestarted() {
                // Under the detector's lock, the interruptions flagged clearedOnRestart are
                // dropped. If none remain, the listeners learn that detection is possible again,
                // and the detector then restarts.
                CameraMotionDetector detector = motionDetector;
                synchronized (detector) {
                    Iterator iterator = detector.interruptions.iterator();
                    while (iterator.hasNext()) {
                        if (((CameraMotionDetectorInterruption) iterator.next()).clearedOnRestart) {
                            iterator.remove();
                        }
                    }
                    if (detector.interruptions.isEmpty()) {
                        detector.listeners.notifyListeners(CameraMotionDetectorListener::onActivityDetectionStateChanged);
                    }
                    detector.restart();
                }
                // Cached frames from before the camera restart are discarded.
                videoCache.clear();
            }

            @Override
            public final void onLowLightModeChanged() {
                updateExposureInterruption();
            }

            @Override
            public final void onStateChanged() {
                sendCameraAndFlashlightState(null);
            }

            public final void updateExposureInterruption() {
                // ordinal 0 checks the exposure state, ordinal 1 the ambient exposure state
                int ordinal = cameraAndDisplay.cameraManager.lowLightMode.ordinal();
                // Only the exposure that matches the low-light mode decides; a mode with any other
                // ordinal leaves the interruption as it is.
                if (ordinal == 0) {
                    if (cameraAndDisplay.cameraManager.exposureState == ImageExposureState.LOW) {
                        motionDetector.addInterruption(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE);
                    } else {
                        motionDetector.removeInterruption(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE);
                    }
                } else if (ordinal == 1) {
                    if (cameraAndDisplay.cameraManager.ambientExposureState == ImageExposureState.LOW) {
                        motionDetector.addInterruption(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE);
                    } else {
                        motionDetector.removeInterruption(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE);
                    }
                }
            }
        });

        this.cameraAndDisplay.interruptionListeners.setListener(new CameraAndDisplay.CameraInterruptionListener() {
            @Override
            public final void onCameraInterrupted() {
                // A camera interruption stops any recording in progress, with no callbacks to
                // report the result.
                ActiveMonitoringSession session = activeSession;
                if (session != null) {
                    session.stopVideoRecording(null, null);
                }
            }

            @Override
            public final void onCameraResumed() {
            }
        });

        CameraMotionDetector detector = motionDetector;
        // The detector starts at the stored sensitivity: OFF disables it and any other level
        // restarts it, as in the settings listener.
        CameraMotionDetectionSensitivity sensitivity = localSettings.getMotionSensitivity();
        synchronized (detector) {
            detector.sensitivity = sensitivity;
            if (sensitivity == CameraMotionDetectionSensitivity.OFF) {
                detector.disable();
            } else {
                detector.restart();
            }
        }
        this.motionDetector.listeners.setListener(new BabyStationMotionListener(this));

        this.tiltDetector.listeners.addListener(tiltListener);

        // Only the start depends on the flags here; later changes of the flags start or stop the
        // detector in the settings listener.
        if (tiltEnabled) {
            this.tiltDetector.start();
        }

        // A change to the local settings is pushed to all parents, because a null target means
        // every session.
        this.localSettings.sendProvider = settings -> sendRemoteSettings(null);
        this.localSettings.addListener(settingsListener);

        AppFocus.getInstance().addFocusStateListener(focusListener);

        this.eventsSettings.listeners.setListener(activityLogListener);

        // Lullabies and the night light exist only when configured and are null otherwise, so each
        // use of them checks for null first.
        this.lullabyPlayer = CONFIGURATION.lullabiesEnabled ? new BabyStationLullabyPlayer(MonitorComm.eventBus, this) : null;

        this.nightLight = CONFIGURATION.nightLightEnabled ? new NightLightFunctionality(cameraAndDisplay) : null;

        // Each camera frame is stored only while the cache is needed and switched on.
        this.micMonitorListener = (frame, metadata, liveUpdate) -> {
            if (isVideoCacheNeeded() && videoCache.cacheDuration != -1L) {
                videoCache.storeFrame(frame);
            }
        };

        // A duration of -1 switches caching off: the cache is cleared instead of being configured
        // and started.
        this.videoCache.cacheDuration = localSettings.getVideoCacheDuration();
        if (this.videoCache.cacheDuration == -1L) {
            this.videoCache.clear();
        } else {
            this.videoCache.configure();
            this.videoCache.start();
        }

        this.videoEncoder.initialize();
        // An encoder reset also clears the video cache.
        this.videoEncoder.listeners.setListener(new VideoEncoderListener() {
            @Override
            public final void onEncoderReset() {
                videoCache.clear();
            }
        });

        // initialize the scheduled monitoring
        // A task's window runs the monitoring without a connected parent station.
        scheduler.listener = new Scheduler.Listener() {
            @Override
            public void onTaskStarted(SchedulerTask task) {
                independentRun.start(null);
            }

            @Override
            public void onTaskStopped(SchedulerTask task) {
                independentRun.stop(true, null);
            }
        };
        // The scheduler starts only when the feature is configured and the stored preference is
        // on; the preference defaults to off.
        if (CONFIGURATION.scheduledMonitoringEnabled && scheduledMonitoring.preferences.getBooleanOrDefault("scheduledMonitoring", false)) {
            scheduler.start();
        }

        CloudAccount.listeners.addListener(cloudAccountListener);

        AfterCrashRestorer restorer = afterCrashRestorer;
        if (restorer != null) {
            restorer.listeners.setListener(new CrashRestoreListener(this));
        }
    }

    /**
     * Undoes what the constructor and initialize() set up. The listeners are removed from the
     * shared singletons, scheduled tasks are cancelled after the scheduler listener is cleared,
     * and the owned components are released. An unfinished activity log session is finished and
     * dropped, the superclass is released, and the listener fields are set to null. Platform audio
     * is switched off at the end.
     */
    public static void finishRelease(BabyStation station) {
        station.onRestore = null;
        AppFocus.getInstance().removeFocusStateListener(station.focusListener);
        Scheduler scheduler = station.scheduler;
        scheduler.listener = null;
        for (SchedulerTask task : (List<SchedulerTask>) scheduler.getTasks()) {
            scheduler.cancelTask(task);
        }
        station.focusListener = null;
        CloudAccount.listeners.removeListener(station.cloudAccountListener);
        AbstractBabyStationSettings settings = station.localSettings;
        settings.listeners.removeListener(station.settingsListener);
        settings.release();
        station.micSensitivitySettings.release();
        station.cameraAndDisplay.release();
        station.independentRun.release();
        station.micMonitorListener = null;
        if (station.lullabyPlayer != null) {
            station.lullabyPlayer.release();
        }
        if (station.nightLight != null) {
            station.nightLight.release();
        }
        station.audioListener = null;
        ActiveMonitoringSession session = station.activeSession;
        // Only an unfinished session is finished and released here; a finished session stays
        // referenced.
        if (session != null && !session.isFinished()) {
            station.activeSession.finishSession();
            station.activeSession.release();
            station.activeSession = null;
        }
        station.eventsSettings.release();
        station.superRelease();
        station.cloudAccountListener = null;
        station.settingsListener = null;
        station.connectionListener = null;
        station.batteryListener = null;
        station.tiltListener = null;
        station.activityLogListener = null;
        AudioManager.getInstance().setPlatformEnabled(false);
        LOGGER.info("BabyStation release [done]");
    }

    /**
     * Answers a parent's start-monitoring RPC delivered through the event bus. Idle monitoring
     * first moves to the preparing state. A background app or a stopped mic refuses the request
     * with a result code and undoes the preparing state. Otherwise battery, device and camera
     * details are filled in: a known sender has its session restarted and receives the response at
     * once, and an unknown sender gets a new session whose response is sent only after the session
     * is added.
     */
    @Subscribe
    private void handleStartRpc(MonitorsRpcRequests.StartMonitoringRpcRequest request) {
        if (this.monitoringState == BabyStationMonitoringState.NO_ACTIVE_MONITORING) {
            setMonitoringState(BabyStationMonitoringState.FIRST_STATION_PREPARING_CONNECTION, null);
        }

        PbComm.StartMonitoringRPCResponse.Builder builder = PbComm.StartMonitoringRPCResponse.newBuilder();
        builder.clearResultCode();

        PbComm.StartRPCResultCode code;
        if (AppFocus.getInstance().state == AppFocus.State.BACKGROUND) {
            code = PbComm.StartRPCResultCode.SRPC_BS_ON_BACKGROUND;
        } else {
            code = null;
        }
        // Tested after the background check, so SRPC_NO_AUDIO replaces SRPC_BS_ON_BACKGROUND when
        // both apply.
        if (micMonitor.monitorState == AudioMonitor.MonitorState.OFF) {
            code = PbComm.StartRPCResultCode.SRPC_NO_AUDIO;
        }
        if (code != null) {
            builder.setResultCode(code);
            request.response(new MonitorsRpcResponses.StartMonitoringRpcResponse(builder.build()));
            // Only the preparing state is undone; a station that is already monitoring keeps its
            // state.
            if (this.monitoringState == BabyStationMonitoringState.FIRST_STATION_PREPARING_CONNECTION) {
                setMonitoringState(BabyStationMonitoringState.NO_ACTIVE_MONITORING, null);
            }
            return;
        }

        builder.setBatteryStatus(batteryMonitor.status.toProto());

        PbComm.DataSenderStationConfiguration.Builder configBuilder = PbComm.DataSenderStationConfiguration.newBuilder();
        configBuilder.setOsVersion(HARDWARE_DEVICE.getOsVersion());
        configBuilder.addAllSupportedFeatures(getSupportedFeatures());
        configBuilder.setVersionInfo(buildInfo.buildProto());

        String cameraName = cameraAndDisplay.cameraManager.selectedId;
        if (cameraName != null) {
            configBuilder.setCameraName(cameraName);
        }

        StationCameraManager manager = cameraAndDisplay.cameraManager;
        ArrayList<CameraFacing> facings = manager.getCameraFacings();
        ArrayList<Camera> cameras = new ArrayList<>();
        // The cameras of every facing are gathered into one list, which gives both the camera
        // entries and their count.
        for (CameraFacing facing : facings) {
            cameras.addAll(manager.getCameras(facing));
        }
        for (Camera camera : cameras) {
            PbComm.CameraInfo.Builder cameraBuilder = PbComm.CameraInfo.newBuilder();
            // ordinals 0, 1 and 2 are the front, back and external cameras
            int ordinal = camera.facing.ordinal();
            PbComm.CameraFacing protoFacing = ordinal != 0
                    ? ordinal != 1 ? ordinal != 2 ? null : PbComm.CameraFacing.EXTERNAL : PbComm.CameraFacing.BACK
                    : PbComm.CameraFacing.FRONT;
            cameraBuilder.setFacing(protoFacing);
            cameraBuilder.setMaxHeight(camera.maxHeight);
            cameraBuilder.setMaxWidth(camera.maxWidth);
            cameraBuilder.setIsFocusSupported(camera.focusSupported);
            cameraBuilder.setMaxLongEdge(camera.maxLongEdge);
            cameraBuilder.setIsNightVisionSupported(camera.nightVisionSupported);
            configBuilder.addAvailableCameras(cameraBuilder.build());
        }
        configBuilder.setNumberOfCameras(cameras.size());
        builder.setSenderStationConfiguration(configBuilder.build());

        BabyToParentSession session = getSession(request.getFrom());
        LocalBabyStationSettings settings = localSettings;
        if (session != null) {
            if (request.getPb().hasAvatar()) {
                PbComm.Avatar avatar = request.getPb().getAvatar();
                XmppDevice device = session.getDevice();
                // The avatar from the request is stored only when the requesting device is one of
                // the user's own devices.
                if (device.isMyDevice()) {
                    settings.setAvatarId(avatar.getObjectId());
                }
            }
            builder.setRemoteSettings(settings.buildSettingsMessage());
            builder.setMonitoringId(monitoringId);
            builder.setMonitoringDuration(sessionElapsed());
            builder.setBabyQuietTime(silentDuration());
            builder.setBabyStationState(buildStateMessage().builder.build());
            request.response(new MonitorsRpcResponses.StartMonitoringRpcResponse(builder.build()));
            // The existing session is restarted only after its response is sent: it goes online,
            // switches to foreground mode and restarts its heartbeat.
            session.connectionState = AbstractConnectedSession.ConnectionState.ONLINE;
            session.setMonitoringMode(PbComm.MonitoringModeType.FOREGROUND);
            session.heartbeat.restart();
            LOGGER.info("Restarted existing babyToParent session with" + StringUtils.abbreviate(session.remoteJid.toString()) + "\n"
                    + request.getPb().getVersionInfo());
        } else {
            // New requester: the response is sent by StartMonitoringResponseCallback once the session is added
            // and monitoring has started.
            Jid from = request.getFrom();
            BabyToParentSession newSession = new BabyToParentSession(this, from, request.getPb().getVersionInfo(),
                    ((PbComm.StartMonitoringRPCRequest) request.getPb()).getSupportedFeaturesList(),
                    request.getPb().getParentStationState());
            PbComm.Avatar avatar = request.getPb().getAvatar();
            XmppDevice device = newSession.getDevice();
            if (request.getPb().hasAvatar() && device.isMyDevice()) {
                settings.setAvatarId(avatar.getObjectId());
            }
            builder.setRemoteSettings(settings.buildSettingsMessage());
            addAndInitializeConnectedStation(new StartMonitoringResponseCallback(this, builder, request, from), newSession);
            LOGGER.info("Create new babyToParentSession with " + StringUtils.abbreviate(newSession.remoteJid.toString()) + "\n"
                    + request.getPb().getVersionInfo());
        }
        LOGGER.info("Handle startRpc finished, currently " + getConnectedSessions().size() + " connected PSs.");
        // For a new requester, session is null here, so the remote settings go to all sessions.
        sendRemoteSettings(session);
    }

    @Override
    public final void onFirstStationConnected() {
        AppSession.getInstance().serviceManagerListeners.notifyListeners(ServiceManagerListener::onServicesStarted);

        XmppConnection connection = AppSession.getInstance().xmppClient.xmppConnection;
        // The connection listener stays attached while at least one parent is connected;
        // onAllStationsDisconnected removes it.
        connection.connectListeners.addListener(connectionListener);
    }

    @Override
    public final void onAllStationsDisconnected() {
        AppSession.getInstance().serviceManagerListeners.notifyListeners(ServiceManagerListener::onServicesStopped);

        XmppConnection connection = AppSession.getInstance().xmppClient.xmppConnection;
        connection.connectListeners.removeListener(connectionListener);
        LOGGER.info("All stations disconnected.");
    }

    @Override
    public final ImmutableList<PbComm.SupportedFeaturesType> getSupportedFeatures() {
        return stationFeatures();
    }

    /** The features a station of this app announces (the parent station announces the same). */
    public static ImmutableList<PbComm.SupportedFeaturesType> stationFeatures() {
        List<PbComm.SupportedFeaturesType> list = new ArrayList<>();

        list.add(PbComm.SupportedFeaturesType.WEBRTC_NATIVE_AV);
        list.add(PbComm.SupportedFeaturesType.WEBRTC_OUR_AV);
        list.add(PbComm.SupportedFeaturesType.ONLINE_BACKGROUND_MODE);
        list.add(PbComm.SupportedFeaturesType.MESSAGE_PACK);
        list.add(PbComm.SupportedFeaturesType.STATION_SYNC);
        list.add(PbComm.SupportedFeaturesType.WEBRTC_PERFECT_NEGOTIATION);
        list.add(PbComm.SupportedFeaturesType.VIDEO_RECORDING);
        list.add(PbComm.SupportedFeaturesType.VIDEO_SNAPSHOT);
        list.add(PbComm.SupportedFeaturesType.MOTION_DETECTION);

        // Dog commands and lullabies are announced only when configured, and lullabies need both
        // the local and the remote switch.
        if (MonitorsConfiguration.getInstance().dogCommandsEnabled)
            list.add(PbComm.SupportedFeaturesType.DOG_COMMANDS);

        if (MonitorsConfiguration.getInstance().lullabiesEnabled && MonitorsConfiguration.getInstance().remoteLullabiesEnabled)
            list.add(PbComm.SupportedFeaturesType.LULLABIES);

        return ImmutableList.copyOf(list);
    }

    @Override
    public final void refreshSessions() {
        getConnectedSessions().stream().filter(new SessionPredicate(1)).forEach(new SessionAction(0));
    }

    /**
     * Adds a parent session, opens its audio output channel and marks it online. Any monitoring
     * state other than ACTIVE_MONITORING_RUNNING moves to that state, and the callback is handed
     * to setMonitoringState. When monitoring already runs, the local listeners are notified and
     * the callback runs at once.
     */
    public final void addAndInitializeConnectedStation(SimpleCallback callback, BabyToParentSession session) {
        addSession(session);
        AudioManager manager = AudioManager.getInstance();
        manager.createOutputChannel(session.audioOutput, new BabyStationAudioChannelCallback(session, 1));

        session.connectionState = AbstractConnectedSession.ConnectionState.ONLINE;

        // The count includes the session just added; it is logged and sent with the ps_connected
        // analytics event.
        int stationsCount = getConnectedSessions().size();
        LOGGER.info("addAndInitializeConnectedStation when current state: " + monitoringState + " and stations: " + stationsCount);
        if (monitoringState != BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING) {
            setMonitoringState(BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, callback);
        } else {
            babyStationListeners.notifyListeners(new BabyStationAudioChannelCallback(session, 2));
            callback.onDone();
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("stations_count", stationsCount);
        AnalyticsEventLogger.getInstance().inbound.logEvent("ps_connected", map);
    }

    public final boolean anySessionMatches(BabyStationCallbackDispatcher condition) {
        return getConnectedSessions().stream().anyMatch(new JidPredicate(0, condition));
    }

    /**
     * Only clears the cache when it is no longer needed; it never starts the cache.
     */
    public final void updateVideoCache() {
        if (isVideoCacheNeeded()) {
            // don't do anything
        } else {
            videoCache.clear();
        }
    }

    /**
     * Reaches connected stations through the sessions and the independent run's stations without a
     * connection, so a consumer can see both kinds.
     */
    public final void forEachStation(Consumer<Jid> consumer) {
        // Iterate over all connected stations
        forEachSession(new ConnectedStationForwarder(consumer, 0));

        NotConnectedStationForwarder notConnectedStationForwarder = new NotConnectedStationForwarder(consumer, 0);
        independentRun.forEachNotConnectedStation(notConnectedStationForwarder);
    }

    public final String getAvatarName() {
        final BaseDbAvatar avatar = localSettings.findAvatar();
        return avatar != null ? avatar.getName() : null;
    }

    public final Sex getAvatarSex() {
        final BaseDbAvatar avatar = localSettings.findAvatar();
        return avatar != null ? avatar.getSex() : null;
    }

    /**
     * Builds the full state sent to parents: settings, battery, lullaby state when present, quiet
     * and motion times, camera state and motion detector state.
     */
    public final BabyStationState buildStateMessage() {
        BabyStationState state = new BabyStationState();
        state.builder.setRemoteSettings(this.localSettings.buildSettingsMessage());
        PbComm.BatteryStatus bs = batteryMonitor.status.toProto();
        state.builder.setBatteryStatus(bs);
        if (lullabyPlayer != null) {
            PbComm.LullabyPlayerState lpState = lullabyPlayer.getState();
            state.builder.setLullabyPlayerState(lpState);
        }

        long babytime = silentDuration();
        state.builder.setLastNoise(babytime);

        // 0 while motion is being detected, -1 when none is recorded, and otherwise the time since
        // the last motion. Example: a motion 5000 ms ago with none now gives about 5000.
        long movementTime = motionDetector.motionState == CameraMotionDetector.MotionState.MOTION_DETECTED ? 0 : lastMotionTime == -1 ? -1 : DateUtils.elapsedSince(lastMotionTime);
        state.builder.setLastMotion(movementTime);

        state.builder.setCameraAndFlashlightState(cameraAndDisplay.buildCameraAndFlashlightState());

        CameraMotionDetectorState detectorState = motionDetector.getState();
        PbComm.MotionDetectorState.DetectorStateType state_t = PbComm.MotionDetectorState.DetectorStateType.UNKNOWN;

        // OFF reports NOT_RUNNING. No interruptions report RUNNING. Otherwise the first match
        // among flashlight, lying and low exposure is reported in that order, and any other
        // interruption leaves UNKNOWN.
        if (detectorState.sensitivity == CameraMotionDetectionSensitivity.OFF) {
            // -> If motion detection is disabled then this means NOT_RUNNING.
            state_t = PbComm.MotionDetectorState.DetectorStateType.NOT_RUNNING;
        } else {

            ImmutableList<CameraMotionDetectorInterruption> active = detectorState.interruptions;

            if (active.isEmpty()) {
                state_t = PbComm.MotionDetectorState.DetectorStateType.RUNNING;
            } else {
                if (active.contains(CameraMotionDetectorInterruption.FLASHLIGHT_ACTIVE)) {
                    state_t = PbComm.MotionDetectorState.DetectorStateType.STOPPED_REASON_FLASHLIGHT_ACTIVE;
                } else if (active.contains(CameraMotionDetectorInterruption.LYING_DEVICE)) {
                    state_t = PbComm.MotionDetectorState.DetectorStateType.STOPPED_REASON_LYING_DEVICE;
                } else if (active.contains(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE)) {
                    state_t = PbComm.MotionDetectorState.DetectorStateType.STOPPED_REASON_LOW_CAMERA_EXPOSURE;
                }
            }
        }

        PbComm.MotionDetectorState.Builder stateBuilder = PbComm.MotionDetectorState.newBuilder();
        stateBuilder.setState(state_t);

        PbComm.MotionDetectorState detectorMsg = stateBuilder.build();

        state.builder.setMotionDetectorState(detectorMsg);

        return state;
    }

    /**
     * Returns 0 while the mic hears noise, the time since silence began when it is known, and -1
     * otherwise.
     */
    public final long silentDuration() {
        if (micMonitor.voiceState == VoiceState.NOISY) {
            return 0;
        }
        if (silentSince != -1) {
            return DateUtils.elapsedSince(silentSince);
        }
        return -1;
    }

    @Nullable
    public final BabyStationLullabyPlayer getLullabyPlayer() {
        return lullabyPlayer;
    }

    /**
     * Milliseconds since the session's start time, or 0 without a session; a restored session
     * keeps its stored start time, so its count includes the time before the restore.
     */
    public final long sessionElapsed() {
        return activeSession != null ? System.currentTimeMillis() - activeSession.sessionStartTime : 0L;
    }

    /**
     * The earliest start time among scheduled tasks that pass the filter, or null when none does.
     */
    @Nullable
    public final Long nextScheduledTime() {
        return (Long) scheduler.getTasks().stream()
                .map(task -> ((SchedulerTask) task).getStartTime())
                .filter(new SchedulerTaskFilter(1))
                .min(Comparator.naturalOrder())
                .orElse(null);
    }

    public final BabyStationMonitoringState getMonitoringState() {
        return monitoringState;
    }

    /**
     * The AtomicBoolean serves as a flag the consumer can set from inside the iteration; the
     * result is true once any station, connected or not, has set it.
     */
    public final boolean anyStationPending() {
        final AtomicBoolean enabled = new AtomicBoolean(false);
        forEachStation(new StartNoisyCallback(2, enabled));
        return enabled.get();
    }

    @Override
    public final void removeSession(BabyToParentSession session) {
        LOGGER.info("Disconnecting PS - " + StringUtils.abbreviate(session.remoteJid.toString()));
        // A session already removed (a parent's answer to the stop, claimed before the stop removed
        // every session) has no audio session left to stop.
        boolean connected = getSessions().contains(session);
        // The membership test has to come before this call, which takes the session out of the
        // list.
        super.removeSession(session);
        if (!connected) return;

        AudioManager manager = AudioManager.getInstance();
        manager.disposeOutputChannel(session.audioOutput, new BabyStationCallbackDispatcher(16));
    }

    public final void sendStateUpdate() {
        BabyStationState stateMessage = buildStateMessage();
        sendMessageToAll(new MonitorsMessages.BabyStationStateUpdateMessage(stateMessage.builder.build()));
    }

    /**
     * Sends the camera and flashlight state to the given session, or to all sessions when it is null.
     */
    public final void sendCameraAndFlashlightState(@Nullable AbstractConnectedSession forRpc) {
        CommonMessages.CameraAndFlashlightState state = this.cameraAndDisplay.getCameraState();
        // A null session sends the state to all sessions.
        sendMessage(state, forRpc != null ? forRpc.remoteJid : null);
    }

    /**
     * Sends the remote settings to the given session, or to all sessions when it is null.
     */
    public final void sendRemoteSettings(@Nullable AbstractConnectedSession forRemoteSettingsMessage) {
        MonitorsMessages.DataRemoteSettingsMessage message = new MonitorsMessages.DataRemoteSettingsMessage(this.localSettings.buildSettingsMessage());
        sendMessage(message, forRemoteSettingsMessage != null ? forRemoteSettingsMessage.remoteJid : null);
    }

    /**
     * Announces SENDER_CONNECTED with the avatar's server id and the current monitoring id, either
     * of which may be null.
     */
    public final void sendPresenceConnected() {
        BaseDbAvatar avatar = localSettings.findAvatar();
        String avatarId = avatar != null ? avatar.getServerId() : null;
        HashMap<String, Object> map = new HashMap<>();
        map.put("avatar_id", avatarId);
        map.put("monitoring_id", monitoringId);
        Presence presence = new Presence(PresenceStatus.SENDER_CONNECTED, map);
        SenderStation.presenceManager.setPresence(presence);
    }

    /**
     * Announces SENDER with the avatar's server id, which is null without an avatar, and without a
     * monitoring id.
     */
    public final void sendPresence() {
        BaseDbAvatar avatar = localSettings.findAvatar();
        String avatarId = avatar != null ? avatar.getServerId() : null;
        HashMap<String, Object> map = new HashMap<>();
        map.put("avatar_id", avatarId);
        Presence presence = new Presence(PresenceStatus.SENDER, map);
        SenderStation.presenceManager.setPresence(presence);
    }

    /**
     * Switches the monitoring state and runs the side effects of the transition. A call with the
     * current state does nothing at all, not even the callback, so a caller passing a callback
     * should not rely on it for an unchanged state.
     */
    public final void setMonitoringState(BabyStationMonitoringState newState, @Nullable SimpleCallback callback) {
        final MonitoringStateCallback notify = new MonitoringStateCallback(this, callback, 0);
        BabyStationMonitoringState previousState = this.monitoringState;
        if (previousState != newState) {
            this.monitoringState = newState;
            LOGGER.info("State changed to: " + newState);
            Long avatarId = null;
            // Stopping takes effect only from ACTIVE_MONITORING_RUNNING. Example:
            // FIRST_STATION_PREPARING_CONNECTION to NO_ACTIVE_MONITORING falls through to the last
            // branch and only runs the callback.
            if (newState == BabyStationMonitoringState.NO_ACTIVE_MONITORING &&
                    previousState == BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING) {
                long sessionDuration = sessionElapsed();

                PersistentAppState persistentState = PersistentAppState.getInstance();
                // The baby station part of the persisted app state is reset to its default,
                // dropping the stored monitoring id.
                persistentState.saveState(persistentState.state.toBuilder().setBabyStation(PbAppState.BabyStationState.getDefaultInstance()).build());

                if (afterCrashRestorer != null) {
                    afterCrashRestorer.release();
                    afterCrashRestorer = null;
                }

                micMonitor.stopMonitoring(new StateLogCallback(3));

                cameraAndDisplay.stopPreview();
                cameraAndDisplay.cameraManager.threshold = 0.1f;
                cameraAndDisplay.updateCameraUsage();
                cameraAndDisplay.stopPreview();

                monitoringId = null;

                sendPresence();

                if (AppFocus.getInstance().state == AppFocus.State.BACKGROUND) {
                    AppSession.getInstance().serviceManagerListeners.notifyListeners(new BabyStationCallbackDispatcher(18));
                }

                // save activity log session and finish monitoring
                if (activeSession != null) {
                    activeSession.finishSession();
                    activeSession.release();
                    activeSession = null;
                }

                updateVideoCache();
                notify.onDone();

                HashMap<String, Object> map = new HashMap<>();
                // The duration is reported in hours. Example: 5,400,000 ms gives 1.5.
                map.put("monitoring_time", Float.valueOf(sessionDuration / (1000.0f * 60 * 60)));
                AnalyticsEventLogger.getInstance().inbound.logEvent("monitoring_stopped", map);

            } else if (newState == BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING) {

                if (afterCrashRestorer != null) {
                    this.monitoringId = afterCrashRestorer.monitoringId;
                } else {
                    this.monitoringId = UUIDUtils.randomUuid();
                }

                PersistentAppState appState = PersistentAppState.getInstance();
                // The new monitoring id is persisted in the baby station part of the app state
                // before the session is created.
                PbAppState.BabyStationState.Builder stationBuilder = appState.state.getBabyStation().toBuilder();
                stationBuilder.setMonitoringId(this.monitoringId);
                PbAppState.State.Builder stateBuilder = appState.state.toBuilder();
                stateBuilder.setBabyStation(stationBuilder.build());
                appState.saveState(stateBuilder.build());

                if (lullabyPlayer != null) {
                    lullabyPlayer.monitoringId = monitoringId;
                }

                // The quiet and motion times start unknown for each run.
                silentSince = -1;
                lastMotionTime = -1;

                // start session and upload folder through the ActivityLogSyncManager
                if (afterCrashRestorer != null) {
                    ActivityLogSyncManager manager = ActivityLogSyncManager.getInstance();
                    ActiveMonitoringSession session = new ActiveMonitoringSession(monitoringId, manager.uploadManager, manager.cloudCodeQueue);
                    Preconditions.checkState(!session.started, "Session already started");
                    if (ActiveMonitoringSession.LOG_LEVEL.isEnabled()) {
                        ActiveMonitoringSession.LOGGER.fine("Restoring session");
                    }
                    session.started = true;
                    DbActivityLogSession dbSession = session.session;
                    session.sessionStartTime = dbSession.get(BaseDbActivityLogSession.START_TIME, true).longValue();
                    session.updateNumber = 0;
                    AbstractModel lastEvent = session.eventDao.getLastEvent(dbSession);
                    session.eventNumber = lastEvent != null ? lastEvent.get(BaseDbActivityLogEvent.ORDER, true).intValue() + 1 : 0;
                    session.monitoringTimer.start();
                    activeSession = session;
                } else {
                    ActivityLogSyncManager manager = ActivityLogSyncManager.getInstance();
                    BaseDbAvatar avatar = localSettings.findAvatar();
                    String deviceName = HARDWARE_DEVICE.getDeviceName();
                    String token = (String) ParseInstallation.getCurrentInstallation().data.get("installationId");
                    if (token == null) {
                        token = CommonConfiguration.getInstance().defaultInstallationId;
                    }
                    // Cloud sync is on whenever a cloud user is signed in.
                    boolean isSyncEnabled = !!CloudAccount.hasCurrentUser();
                    ActivityLogFileUploadManager uploadManager = manager.uploadManager;
                    CloudCodeQueue cloudCodeQueue = manager.cloudCodeQueue;
                    ActiveMonitoringSession session = new ActiveMonitoringSession(monitoringId, uploadManager, cloudCodeQueue, token, isSyncEnabled);
                    if (avatar != null) {
                        avatarId = avatar.getRowId();
                    }
                    Preconditions.checkState(!session.started, "Session already started");
                    if (ActiveMonitoringSession.LOG_LEVEL.isEnabled()) {
                        ActiveMonitoringSession.LOGGER.fine("Start session");
                    }
                    session.started = true;
                    session.sessionStartTime = System.currentTimeMillis();
                    HighLowPriorityQueue queue = session.fileUploadManager.fileQueue;
                    // Uploads already queued are demoted to LOW priority under the queue's lock.
                    synchronized (queue.queue) {
                        Iterator iterator = queue.queue.iterator();
                        while (iterator.hasNext()) {
                            ((HighLowPriorityQueue.Item) iterator.next()).priority = HighLowPriorityQueue.Priority.LOW;
                        }
                    }
                    session.session.set(BaseDbActivityLogSession.DEVICE_NAME, deviceName);
                    session.session.set(BaseDbActivityLogSession.AVATAR_ID, avatarId);
                    AbstractDao dao = session.sessionDao;
                    DbActivityLogSession dbSession = session.session;
                    Long now = System.currentTimeMillis();
                    dbSession.set(BaseDbActivityLogSession.START_TIME, now);
                    // The session row is persisted with its device name, avatar and start time
                    // before the monitoring timer starts.
                    dao.database.persist(dbSession);
                    session.sessionStartTime = System.currentTimeMillis();
                    session.monitoringTimer.start();
                    session.updateNumber = 0;
                    session.eventNumber = 0;
                    activeSession = session;
                }

                // The mic starts monitoring after activeSession is assigned, so the audio
                // callbacks find the new session.
                micMonitor.startMonitoring(new StateLogCallback(2));

                if (SenderStation.presenceManager.presence.status != PresenceStatus.SENDER_CONNECTED) {
                    sendPresenceConnected();
                }

                // The camera is not started while the night light's timer runs.
                if (nightLight == null || !nightLight.timer.isRunning()) {
                    cameraAndDisplay.startCamera(0L);
                }
                cameraAndDisplay.refreshState();

                CameraMotionDetector detector = motionDetector;
                // The detector is reset and set to NO_MOTION, so a motion left over from an
                // earlier run does not count.
                detector.reset();
                detector.motionState = CameraMotionDetector.MotionState.NO_MOTION;

                // Both the restored and the new session receive these listeners before the
                // callback runs.
                activeSession.monitoringTimeListeners.setListener(new BabyStationActivityTimeListener(this));
                activeSession.updateListeners.setListener(activityLogUpdateListener);

                notify.onDone();
                AnalyticsEventLogger.getInstance().inbound.logEvent("monitoring_started", null);
            } else {
                notify.onDone();
            }
        }
    }

    public final boolean isVideoCacheNeeded() {
        boolean hasActiveSession = activeSession != null;
        boolean hasVideoEvent = hasActiveSession && activeSession.currentVideoEvent != null;

        // A running video event needs the cache. Without one, the cache is needed only when video
        // motion capture is on, the device is not lying and caching is switched on; without a
        // session it is never needed.
        if (hasVideoEvent) {
            // a running video event always needs the cache
            return true;
        } else if (hasActiveSession) {
            // - return true if used for motion && is not lying && has cache
            if (videoMotionEnabled) {
                return tiltDetector.tiltState != DeviceTiltState.LYING && videoCache.cacheDuration != -1;
            } else return false;
        } else return false;
    }

    /**
     * Full initialization routine
     */
    public final void initialize() {
        // Throws IllegalStateException when already INITIALIZED or INITIALIZING, which is why the
        // focus listener checks the state before calling.
        Preconditions.checkState(!(internalState == BabyStationInternalState.INITIALIZED || internalState == BabyStationInternalState.INITIALIZING));
        internalState = BabyStationInternalState.INITIALIZING;

        pendingPresence = false;

        AudioMonitor monitor = micMonitor;
        float threshold = localSettings.getMicSensitivityLevel().getRatio();
        // The stored mic level and range are applied before the audio listener is attached, so the
        // first data already uses them.
        monitor.audioSource.volumeProducer.sensitivity = threshold;
        monitor.setSensitivityCorrection(localSettings.micSensitivityRange);
        monitor.listeners.addListener(audioListener);
        batteryMonitor.listeners.addListener(batteryListener);

        // Initialize camera (only if not initialized)
        BabyStationCameraManager manager = cameraAndDisplay.cameraManager;
        if (!manager.isStarted) {
            // The camera platform is set up only when the camera manager has not started yet.
            manager.platformListeners.notifyListeners(new CameraInfoCallback(manager, 2));
        }

        cameraAndDisplay.capturePhoto(null);

        // Start audio monitoring
        monitor.start(new StartupErrorCallback(this, 1));

        cameraAndDisplay.startCamera(27000L);
    }

    /**
     * Marks the session as being torn down and removes it. With no audio sessions left, monitoring
     * stops unless an independent run is active, in which case the callback runs directly. With
     * sessions left, the local listeners are notified, and the callback runs only when
     * waitForChangeNotification is false. If monitoring is already in NO_ACTIVE_MONITORING,
     * setMonitoringState changes nothing and the callback is not run.
     */
    public final void removeConnectedSession(BabyToParentSession bs, boolean waitForChangeNotification, @Nullable SimpleCallback callback) {
        bs.connectionState = AbstractConnectedSession.ConnectionState.INITIALIZING_OR_DESTROYING;
        removeSession(bs);

        int stationsCount = getConnectedSessions().size();
        int audioSessionsCount;
        // The remaining sessions are counted under the lock on the session list.
        synchronized (sessions) {
            audioSessionsCount = sessions.size();
        }
        if (audioSessionsCount == 0) {
            if (!independentRun.running) {
                setMonitoringState(BabyStationMonitoringState.NO_ACTIVE_MONITORING, callback);
            } else {
                if (callback != null) {
                    callback.onDone();
                }
            }
        } else {
            babyStationListeners.notifyListeners(new BabyStationAudioChannelCallback(bs, 0));
            if (callback != null && !waitForChangeNotification) {
                callback.onDone();
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("stations_count", stationsCount);
        AnalyticsEventLogger.getInstance().inbound.logEvent("ps_disconnected", map);
    }

    public final void stopAllSessions(@Nonnull ImmutableList stations, PbComm.StopFromBSRpcReasonCode rpcReasonCode, @Nonnull SimpleCallback callback) {

        // An empty list completes the callback at once and sends nothing.
        if (stations.size() == 0) {
            callback.onDone();
            return;
        }

        // Each online session is first sent a stop with the reason code, and then every session is
        // disconnected to OFFLINE, with the callback wrapped for the removal.
        forEachOnlineSession(new StopSessionCallback(this, rpcReasonCode, callback, 0));

        StationActionCallback removeSessions = new StationActionCallback(this, 6, callback);
        disconnectAll(AbstractConnectedSession.ConnectionState.OFFLINE, removeSessions);
    }

    public final void updateCaptureFlags() {
        // tiltEnabled is true when noise capture is not AUDIO_ONLY or motion sensitivity is not
        // OFF. In videoMotionEnabled, && binds tighter than ||, so it is true for AUDIO_VIDEO, or
        // for any sensitivity other than OFF combined with VIDEO motion capture. Example:
        // AUDIO_ONLY with motion on and VIDEO makes both true.
        this.tiltEnabled = !this.eventsSettings.getNoiseCapture().equals(ActivityLogNoiseCapture.AUDIO_ONLY) || this.localSettings.getMotionSensitivity() != CameraMotionDetectionSensitivity.OFF;
        this.videoMotionEnabled = this.eventsSettings.getNoiseCapture().equals(ActivityLogNoiseCapture.AUDIO_VIDEO) || this.localSettings.getMotionSensitivity() != CameraMotionDetectionSensitivity.OFF && this.eventsSettings.getMotionCapture() == ActivityLogMotionCapture.VIDEO;
    }

    public final void updateVoiceCancellation() {
        // Voice cancellation is disabled as soon as any connected session matches the predicate,
        // and the chosen state is also recorded on the audio source.
        boolean disableCancellation = getConnectedSessions().stream().anyMatch(new SessionPredicate(0));
        SenderStationAudioSource source = micMonitor.audioSource;
        AudioManager manager = source.audioManager;
        if (disableCancellation) {
            manager.setOptions(AudioManager.AudioOptions.DISABLE_VOICE_CANCELLATION);
        } else {
            AudioManager.AudioOptions options = AudioManager.AudioOptions.ENABLE_VOICE_CANCELLATION;
            synchronized (manager) {
                manager.setOptions(options);
            }
        }
        source.voiceCancellationDisabled = disableCancellation;
    }

    /**
     * Unregisters from the event bus, releases the local listener sets and notifies the
     * service-manager listeners. An initialized or initializing station is then reset to
     * NOT_INITIALIZED: the tilt detector stops, the audio and battery listeners are detached, the
     * presence is withdrawn and the mic is stopped with shutdownStatus as its error callback. Any
     * other state reports to shutdownStatus directly with a null error.
     */
    @Override
    public final void release() {
        MonitorComm.eventBus.unregister(this);
        babyStationListeners.release();
        stateListeners.release();

        LOGGER.info("BabyStation release...");
        AppSession.getInstance().serviceManagerListeners.notifyListeners(new BabyStationCallbackDispatcher(14));

        StartupErrorCallback shutdownStatus = new StartupErrorCallback(this, 0);

        if (internalState == BabyStationInternalState.INITIALIZED || internalState == BabyStationInternalState.INITIALIZING) {
            internalState = BabyStationInternalState.NOT_INITIALIZED;

            DeviceTiltDetector detector = tiltDetector;
            detector.stop();
            detector.listeners.removeListener(tiltListener);

            micMonitor.listeners.removeListener(audioListener);
            batteryMonitor.listeners.removeListener(batteryListener);

            SenderStation.presenceManager.setPresence(new Presence(PresenceStatus.NOT_CHOSEN_YET, null));

            micMonitor.stop(new ErrorCallbackForwarder(shutdownStatus));
        } else {
            shutdownStatus.onError(null);
        }
    }

    public interface SessionCondition {
        boolean matches(BabyToParentSession session);
    }

    public interface Each {
    }

    /**
     * Gives the static finishRelease access to the superclass release, because station.release()
     * would run the override above instead.
     */
    private void superRelease() {
        super.release();
    }
}
