/*
 * Keeps one activity-log session record and the event open in it while monitoring runs, and
 * numbers each event and each outgoing update. An awake event comes from startAwakeEvent through
 * createActivityLogEvent, which finishes the previous current event, reports it together with the
 * new one, and then releases it. Photo events are written, queued for upload and persisted at
 * once. Video events go through currentVideoEvent, and their preview callbacks clear it on success
 * or failure. Each change goes to updateListeners through sendUpdate, and finishSession closes
 * what is open, persists the finished record and calls the "saveActivityLog" cloud function.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.android.ttmonitor.extensions.ErrorResultHandler;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.types.ImageSize;
import com.eldalix.ttm.backend.common.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.common.video.ImmutableVideoCache;
import com.eldalix.ttm.backend.common.video.PhotoAsset;
import com.eldalix.ttm.backend.common.video.VideoRecorder;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.PhotoActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationStepCallback;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyToParentSession;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;

import java.io.File;
import java.util.HashSet;
import java.util.UUID;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * While monitoring is running this class manages current {@link ActivityLogEvent}, groups the event to the session
 * and injects low state logic.
 */
public class ActiveMonitoringSession implements ManualRelease {

    /**
     * Debug and fine logging below is only built when this level has debug enabled.
     */
    public static final LogLevel LOG_LEVEL = LogLevel.NORMAL;
    public static final Logger LOGGER = TMLog.getLogger(ActiveMonitoringSession.class, LOG_LEVEL.level);

    /**
     * captureEventIfDue skips any capture that starts less than 30,000 ms after the previous one.
     */
    public static final long MIN_CAPTURE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);
    public static final long LOW_STATE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(20);
    public static final long LOW_STATE_DELAY_MS = TimeUnit.SECONDS.toMillis(5);
    /**
     * Period handed to the monitoring timer for ActivityLogSyncTask in the base constructor.
     */
    public static final long MONITORING_TIME_UPDATE_PERIOD_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Null when the restoring constructor finds no row with the given parent id; isFinished then
     * fails its state check.
     */
    public DbActivityLogSession session;
    public final ActivityLogFileUploadManager fileUploadManager;

    /**
     * Assigned only by startAwakeEvent. createRpcResponse dereferences it, so an awake event must
     * have been started before an RPC response is built.
     */
    public CurrentActivityLogEvent currentEvent;
    public final SmartTimer monitoringTimer = new SmartTimer("timer.monitoringTime");
    public final CloudCodeQueue cloudCodeQueue;

    /**
     * Event times are stored as offsets from this value, computed as now minus sessionStartTime.
     */
    public long sessionStartTime;
    /**
     * Shared by awake, photo and video events. Each new event takes the current value and then
     * increments it, so numbers follow creation order across all kinds.
     */
    public int eventNumber;
    /**
     * Stamped on each update message and incremented afterwards; createRpcResponse reports the
     * next number to be used.
     */
    public int updateNumber;
    public boolean stopRequested = false;
    /**
     * Set by the baby station when it starts (or restores) this session; a session starts once.
     */
    public boolean started = false;
    /**
     * Null until the first due capture. After that it holds the wall-clock time at which that
     * capture was started.
     */
    public Long lastCaptureTime = null;

    public final ActivityLogSessionDao sessionDao = new ActivityLogSessionDao();

    public final ActivityLogEventDao eventDao = new ActivityLogEventDao();

    /**
     * Built with a 5 s delay and a 20 min timeout. The base constructor attaches its state
     * listener and its too-long-high listener.
     */
    public final DelayedLowStateMachine lowStateMachine = new DelayedLowStateMachine(LOW_STATE_DELAY_MS, LOW_STATE_TIMEOUT_MS);
    public final MainThreadListener<MonitoringTimeUpdateListener> monitoringTimeListeners = new MainThreadListener<>();

    /**
     * Non-null from startVideoRecording until clearVideoEvent. While it is set, captureEventIfDue
     * starts nothing.
     */
    public CurrentActivityLogVideoEvent currentVideoEvent;

    public interface MonitoringTimeUpdateListener {
        void onMonitoringTimeUpdated(long time);
    }

    public interface ActivityLogUpdateListener {
        void onUpdateMessage(MonitorsMessages.ActivityLogUpdateMessage updateMessage);

        void onEventCreated(CurrentActivityLogEvent event);

        void onVideoPreview(@Nonnull ActivityLogVideoPreview preview);

        /**
         * The listener gets the new awake event and a callback bound to it, built in
         * startAwakeEvent.
         */
        void onEventWithData(@Nonnull CurrentActivityLogEvent event, @Nonnull AwakeEventCompletionCallback completionCallback);

        void onEventStarted();

        void onEventFinished();
    }

    public interface EventWithDataReadyListener {

    }

    public final MainThreadListener<ActivityLogUpdateListener> updateListeners = new MainThreadListener<>();


    /**
     * Builds a new, unfinished session record with version 1; nothing is persisted here. storageId
     * may be null, and newFileName then uses "device" in its place.
     */
    public ActiveMonitoringSession(String parentId, ActivityLogFileUploadManager fileUploadManager, CloudCodeQueue cloudCodeQueue, @Nullable String storageId, boolean encrypted) {
        this(fileUploadManager, cloudCodeQueue);
        session = new DbActivityLogSession();
        session.set(BaseDbActivityLogSession.IS_FINISHED, false);
        session.set(BaseDbActivityLogSession.IS_UPLOADED, false);
        session.set(BaseDbActivityLogSession.VERSION, 1);
        session.set(BaseDbActivityLogSession.PARENT_ID, parentId);
        session.set(BaseDbActivityLogSession.STORAGE_ID, storageId);
        session.set(BaseDbActivityLogSession.ENCRYPTED, encrypted);
    }

    /**
     * Restores a session by matching the given id against the PARENT_ID column, not against an
     * object id column. If no row matches, session stays null.
     */
    public ActiveMonitoringSession(String objectId, ActivityLogFileUploadManager fileUploadManager, CloudCodeQueue cloudCodeQueue) {
        this(fileUploadManager, cloudCodeQueue);
        SquidDatabase database = sessionDao.database;
        Criterion criterion = BaseDbActivityLogSession.PARENT_ID.eq(objectId);
        session = database.fetchByCriterion(DbActivityLogSession.class, criterion);
    }

    /**
     * Shared setup for both public constructors. It wires the low-state machine listeners and
     * schedules the periodic monitoring-time task.
     */
    public ActiveMonitoringSession(ActivityLogFileUploadManager fileUploadManager, CloudCodeQueue cloudCodeQueue) {
        this.fileUploadManager = fileUploadManager;
        this.cloudCodeQueue = cloudCodeQueue;
        lowStateMachine.stateListeners.setListener(new ActiveSessionStateListener(this));
        lowStateMachine.tooLongHighListeners.setListener(new TooLongHighHandler(this));
        monitoringTimer.schedule(new ActivityLogSyncTask(0, this), MONITORING_TIME_UPDATE_PERIOD_MS, true, false);
    }

    // ------ MAIN EVENT ACTIONS ------ //

    public final synchronized void startAwakeEvent() {
        if (LOG_LEVEL.isDebugEnabled()) {
            LOGGER.fine("Start noisy part internal");
        }
        // Throws IllegalStateException once the session is marked finished.
        Preconditions.checkState(!isFinished(), "Cannot update already finished session");
        // The field is replaced only after createActivityLogEvent has finished, reported and
        // released the old current event.
        CurrentActivityLogEvent event = currentEvent = createActivityLogEvent(ActivityLogEventType.AWAKE);

        AwakeEventCompletionCallbackImpl completionCallback = new AwakeEventCompletionCallbackImpl(this, 0, event);
        if (LOG_LEVEL.isDebugEnabled()) {
            LOGGER.fine("Before awakeEventCreated");
        }
        // Listeners get the event and its completion callback through AwakeEventNotifier.
        updateListeners.notifyListeners(new AwakeEventNotifier(this, event, completionCallback));
    }

    /**
     * Does nothing when there is no current event, and leaves the field pointing at the released
     * event.
     */
    public final synchronized void releaseCurrentEvent() {
        if (currentEvent != null) {
            currentEvent.release();
        }
    }

    public final synchronized void finishCurrentEvent() {
        if (currentEvent != null) {
            currentEvent.finish();
        }
    }

    /**
     * Example: with the last capture at 100,000 ms, a call at 120,000 ms is 20,000 ms later and
     * skipped, while a call at 130,000 ms starts a recording and moves lastCaptureTime to the
     * current time.
     */
    public final void captureEventIfDue(@Nullable Object image, ActivityLogEventType.CaptureEventReason captureType, @Nullable Long time, @Nullable ImmutableVideoCache immutableVideoCache) {
        // only one video at a time, and not more often than the minimum capture interval
        if (currentVideoEvent != null) {
            return;
        }
        if (lastCaptureTime == null || System.currentTimeMillis() - lastCaptureTime >= MIN_CAPTURE_INTERVAL_MS) {
            startVideoRecording(image, captureType, time, immutableVideoCache, null);
            lastCaptureTime = System.currentTimeMillis();
        }
    }

    public final void startVideoRecording(@Nullable Object image, ActivityLogEventType.CaptureEventReason captureType, @Nullable Long time, @Nullable ImmutableVideoCache immutableVideoCache, @Nullable StartVideoEventCallback callback) {
        // The event takes its offset from sessionStartTime and the current eventNumber before the
        // counter moves on.
        final CurrentActivityLogVideoEvent videoEvent = new CurrentActivityLogVideoEvent(
                session,
                captureType,
                System.currentTimeMillis() - sessionStartTime,
                eventNumber,
                time,
                immutableVideoCache
        );
        currentVideoEvent = videoEvent;
        eventNumber++;
        // On success the preview reaches listeners (adapter code 0) and goes out as an update; on
        // error the exception reaches listeners (adapter code 1). Both paths clear the video
        // event.
        videoEvent.previewCallback = new ActivityLogVideoPreviewCallback() {
            @Override
            public void onSuccess(@Nonnull ActivityLogVideoPreview preview) {
                updateListeners.notifyListeners(new ActivityLogCallbackAdapter(0, preview));
                sendUpdate(preview.eventModel.pbEvent, null, null);
                clearVideoEvent();
            }

            @Override
            public void onError(@Nonnull Exception e) {
                updateListeners.notifyListeners(new ActivityLogCallbackAdapter(1, e));
                clearVideoEvent();
            }
        };
        // The caller's callback is wrapped twice: startCallback for the session, then
        // recordingCallback for the video event, which the recorder's result handler receives.
        SessionErrorCallback startCallback = new SessionErrorCallback(this, callback, 0);
        if (CurrentActivityLogVideoEvent.LOG_LEVEL.isDebugEnabled()) {
            CurrentActivityLogVideoEvent.LOGGER.info("Video start " + videoEvent.identifier);
        }
        // Each recording gets a random UUID file name in the "video" folder.
        String fileName = "activity_log_video_" + UUID.randomUUID().toString() + ".mp4";
        File file = FileManager.getInstance().getFile(fileName, "video");
        VideoRecorder recorder = videoEvent.recorder;
        String absolutePath = file.getAbsolutePath();
        SessionErrorCallback recordingCallback = new SessionErrorCallback(videoEvent, startCallback, 1);
        // Locking on the recorder makes the check and set of isRecording one step. A recorder that
        // is already recording starts nothing, yet currentVideoEvent stays set.
        synchronized (recorder) {
            LogLevel level = VideoRecorder.LOG_LEVEL;
            if (level.isDebugEnabled()) {
                VideoRecorder.LOGGER.fine("startRecording: " + absolutePath + ", isRecording? " + recorder.isRecording);
            }
            if (!recorder.isRecording) {
                recorder.isRecording = true;
                ImmutableVideoCache recorderCache = recorder.videoCache;
                // The platform receives a copy of the recorder's own cache, or null if it has
                // none; the immutableVideoCache argument goes only to the video event.
                ImmutableVideoCache cacheCopy = recorderCache != null ? recorder.copyCache(recorderCache) : null;
                if (level.isDebugEnabled()) {
                    VideoRecorder.LOGGER.fine("startRecording before platformInbound " + recorder.platformInbound);
                }
                recorder.platformInbound.startRecording(absolutePath, cacheCopy,
                        new ErrorResultHandler(3, recorder, absolutePath, recordingCallback));
            }
        }
    }

    /**
     * Creates the event row and a holder for it, reports the change and returns the holder.
     * Assigning it to currentEvent is left to the caller.
     */
    public final CurrentActivityLogEvent createActivityLogEvent(ActivityLogEventType type) {
        if (LOG_LEVEL.isDebugEnabled()) {
            LOGGER.fine("Create new AL event " + type);
        }
        DbActivityLogEvent dbEvent;
        DbActivityLogSession session = this.session;
        long currentTime = System.currentTimeMillis() - sessionStartTime;
        int eventNumber = this.eventNumber;
        dbEvent = CurrentActivityLogEvent.EVENT_DAO.createEvent(eventNumber, currentTime, session, type);
        OpusActivityLogFile opusFile = null;
        // Only unencrypted sessions with a manual or AWAKE type get a file name and an Opus
        // recording file; every other case leaves opusFile null.
        if (!session.get(BaseDbActivityLogSession.ENCRYPTED, true) &&
                (type.isManual() || type == ActivityLogEventType.AWAKE)) {
            // The recording's file takes a fresh name, kept with the event (saved when it finishes).
            dbEvent.set(BaseDbActivityLogEvent.fileName, newFileName(session));
            opusFile = new OpusActivityLogFile(dbEvent.getUuid(), "activityLog", dbEvent.getFileKey(), true);
        }
        CurrentActivityLogEvent event = new CurrentActivityLogEvent(currentTime, dbEvent, opusFile);
        // The old event is finished before its proto is built and released only after the update
        // is sent, because both steps read its dbEvent.
        finishCurrentEvent();
        PbComm.ActivityLogEvent pbActivityLogEvent = ActivityLogEventDao.toProto(event.dbEvent);
        // send updates
        PbComm.ActivityLogEvent lastActivityLogEventPb = null;
        if (currentEvent != null) {
            lastActivityLogEventPb = ActivityLogEventDao.toProto(currentEvent.dbEvent);
        }
        // The new event goes in the first slot and the previous one, if any, in the second.
        sendUpdate(pbActivityLogEvent, lastActivityLogEventPb, null);
        releaseCurrentEvent();
        this.eventNumber++;
        return event;
    }

    /**
     * A fresh name for an event's file: userId_deviceId_sessionId_uniqueId (ActivityLogFile), the
     * form under which the cloud signs the account's file URLs; the device is the session's storage id.
     */
    static String newFileName(DbActivityLogSession session) {
        // A null storage id falls back to "device" in the file name.
        String storageId = session.get(BaseDbActivityLogSession.STORAGE_ID, true);
        return new ActivityLogFile(CloudAccount.getInstance().getUserId(),
                storageId != null ? storageId : "device", session.get(BaseDbActivityLogSession.PARENT_ID, true), null).toFileName();
    }

    public final ActivityLogVideoSnapshotPreview createPhotoEvent(@Nonnull PhotoAsset photoAsset, ActivityLogEventType.CaptureEventReason reason, @Nullable Long captureTime) {
        ActivityLogEventDao eventDao = this.eventDao;
        DbActivityLogSession session = this.session;
        ActivityLogEventType type;
        // Maps the reason's ordinal to a photo type: 0 is manual, 1 is awake, 2 is motion, and any
        // other ordinal throws. This depends on the declaration order of CaptureEventReason.
        switch (reason.ordinal()) {
            case 0:
                type = ActivityLogEventType.MANUAL_PHOTO;
                break;
            case 1:
                type = ActivityLogEventType.AWAKE_PHOTO;
                break;
            case 2:
                type = ActivityLogEventType.MOTION_PHOTO;
                break;
            default:
                throw new IllegalStateException("Unknown type");
        }
        long currentTime = System.currentTimeMillis() - sessionStartTime;
        DbActivityLogEvent dbEvent = eventDao.createEvent(eventNumber, currentTime, session, type);
        dbEvent.set(BaseDbActivityLogEvent.fileName, newFileName(session));
        String logMessage = "Create photo event " + dbEvent.getUuid();
        LOGGER.info(logMessage);
        SimpleActivityLogFile file = new SimpleActivityLogFile(ActivityLogMediaType.PHOTO, dbEvent.getUuid(), dbEvent.getFileKey(), true);
        eventNumber++;
        // The file is queued at ULTRA priority, and the photo bytes are then written and the
        // writer closed.
        fileUploadManager.enqueue(file, HighLowPriorityQueue.Priority.ULTRA);
        file.writeData(photoAsset.data);
        file.closeWriter();
        ImageSize imageSize = new ImageSize(photoAsset.width, photoAsset.height);
        dbEvent.putAttribute(imageSize.toString(), "imageSize");
        // The row is marked media-ready and persisted, so it is stored before the update
        // announcing it is sent.
        dbEvent.set(BaseDbActivityLogEvent.IS_MEDIA_READY, true);
        dbEvent.set(BaseDbActivityLogEvent.CAPTURE_TIME, captureTime);
        eventDao.database.persist(dbEvent);
        PbComm.ActivityLogEvent pbModel = ActivityLogEventDao.toProto(dbEvent);
        sendUpdate(pbModel, null, null);
        AnalyticsEventLogger.getInstance().logEvent("feature_snapshot");
        // The preview carries the raw photo bytes along with the event model.
        return new ActivityLogVideoSnapshotPreview(new PhotoActivityLogEventModel(pbModel), photoAsset.data);
    }

    public final MonitorsRpcResponses.ActivityLogRpcResponse createRpcResponse(BabyToParentSession babyToParentSession) {
        // A peer that lacks VIDEO_RECORDING support gets all six video and photo event types
        // filtered out of the session proto. Otherwise the filter stays empty.
        HashSet<ActivityLogEventType> filter = new HashSet<>();
        if (babyToParentSession.supportedFeatures.supports(PbComm.SupportedFeaturesType.VIDEO_RECORDING)) {
            //do nothing
        } else {
            filter.add(ActivityLogEventType.MANUAL_VIDEO);
            filter.add(ActivityLogEventType.MANUAL_PHOTO);
            filter.add(ActivityLogEventType.MOTION_VIDEO);
            filter.add(ActivityLogEventType.MOTION_PHOTO);
            filter.add(ActivityLogEventType.AWAKE_VIDEO);
            filter.add(ActivityLogEventType.AWAKE_PHOTO);

        }
        PbComm.ActivityLogSession activityLogSession = ActivityLogSessionDao.toProto(session, filter);
        PbComm.ActivityLogEvent event = ActivityLogEventDao.toProto(currentEvent.dbEvent);
        int number = this.updateNumber;
        return new MonitorsRpcResponses.ActivityLogRpcResponse(activityLogSession, event, number);
    }

    /* ------ UTILS ------ */

    public final boolean isSyncEnabled() {
        // Returns the session's ENCRYPTED flag as stored.
        return session.get(BaseDbActivityLogSession.ENCRYPTED, true);
    }

    public final boolean isFinished() {
        // Throws IllegalStateException when no session record was loaded.
        Preconditions.checkState(session != null);
        return session.get(BaseDbActivityLogSession.IS_FINISHED, true);
    }

    /**
     * Throws if already finished. Otherwise it finishes and releases the current event and stops
     * any recording before the record is marked finished.
     */
    public final synchronized void finishSession() {
        Preconditions.checkState(!isFinished(), "Cannot update already finished session");
        finishCurrentEvent();
        releaseCurrentEvent();
        stopVideoRecording(null, null);
        session.set(BaseDbActivityLogSession.IS_FINISHED, true);
        // Duration is now minus START_DATE. For example, a start 600,000 ms ago stores 600,000.
        session.set(BaseDbActivityLogSession.DURATION, System.currentTimeMillis() - session.get(BaseDbActivityLogSession.START_DATE, true));
        sessionDao.database.persist(session);
        CloudCodeQueue.Item item = ActivityLogCloudCode.createUploadItem(session);
        // Sends the upload item's parameters straight to the cloud function with a separate
        // TestUrlResultCallback (code 1); the item's own callback is not used here.
        ParseCloud.callFunction("saveActivityLog", item.parameters, new TestUrlResultCallback(this, 1, item), true);
    }

    public final void sendUpdate(@Nullable PbComm.ActivityLogEvent awakeEvent, @Nullable PbComm.ActivityLogEvent currentEvent, @Nullable PbComm.ActivityLogEvent nextEvent) {
        if (LOG_LEVEL.isDebugEnabled()) {
            LOGGER.fine("Sending update number: " + updateNumber);
        }
        // The message carries the current number; the counter moves on only after listeners have
        // been notified, through adapter code 4.
        MonitorsMessages.ActivityLogUpdateMessage updateMessage = new MonitorsMessages.ActivityLogUpdateMessage(updateNumber, awakeEvent, currentEvent, nextEvent);
        updateListeners.notifyListeners(new ActivityLogCallbackAdapter(4, updateMessage));
        updateNumber++;
    }

    /**
     * With no video event, a given preview callback gets an error. With a recorder that is not
     * recording, the step callback is told it is done and the video event is kept. Otherwise the
     * step callback is not called here.
     */
    public final void stopVideoRecording(@Nullable ActivityLogVideoPreviewCallback previewCallback, @Nullable final BabyStationStepCallback callback) {
        CurrentActivityLogVideoEvent videoEvent = this.currentVideoEvent;
        if (videoEvent != null) {
            VideoRecorder recorder = videoEvent.recorder;
            if (!recorder.isRecording) {
                if (callback != null) {
                    callback.onDone();
                }
                return;
            }
            ActivityLogVideoPreviewCallback newCallback = new ActivityLogVideoPreviewCallback() {
                @Override
                public void onSuccess(@Nonnull ActivityLogVideoPreview preview) {
                    // The update is sent whether or not a caller wants the preview. The video event
                    // is cleared in every outcome.
                    if (previewCallback != null) {
                        previewCallback.onSuccess(preview);
                    }
                    sendUpdate(preview.eventModel.pbEvent, null, null);
                    clearVideoEvent();
                }

                @Override
                public void onError(@Nonnull Exception e) {
                    if (previewCallback != null) {
                        previewCallback.onError(e);
                    }
                    clearVideoEvent();
                }
            };
            if (CurrentActivityLogVideoEvent.LOG_LEVEL.isDebugEnabled()) {
                CurrentActivityLogVideoEvent.LOGGER.info("Video stop " + videoEvent.identifier);
            }
            videoEvent.stopRecording(newCallback);
        } else if (previewCallback != null) {
            previewCallback.onError(new Exception("Manual video failed"));
        }
    }

    public final void sendVideoPreview() {
        // Without a video event there is nothing to stop, and no result is sent.
        if(currentVideoEvent == null) {
            return;
        }
        stopVideoRecording(new ActivityLogVideoPreviewCallback() {
            @Override
            public void onSuccess(@Nonnull ActivityLogVideoPreview preview) {
                // Listeners learn the outcome through VideoPreviewResultNotifier: 1 on success, 0
                // after the error is logged.
                updateListeners.notifyListeners(new VideoPreviewResultNotifier(1));
            }

            @Override
            public void onError(@Nonnull Exception e) {
                LOGGER.warning(e.getMessage());
                updateListeners.notifyListeners(new VideoPreviewResultNotifier(0));
            }
        },null);
    }

    public final void clearVideoEvent() {
        // Requires a current video event. Every caller reaches it only after a recording was
        // started.
        currentVideoEvent.release();
        currentVideoEvent = null;
    }

    @Override
    public final void release() {
        lowStateMachine.release();
        monitoringTimeListeners.release();
        updateListeners.release();
        monitoringTimer.release();
    }


}
