/*
 * Records one video clip for an activity log session and turns it into a stored event.
 * handleCompletion, through handleStart, creates the database event, with its type chosen from the
 * capture reason, and opens the file the recorder's encoded bytes go to. writeAudio feeds audio
 * samples in while recording. When the recorder delivers its asset, through the listener or
 * through stopRecording, onAssetReady stores the length and image size, marks the event complete,
 * persists it and closes the file; createPreview then reloads the event to build a preview.
 * handleCompletion must succeed before any data, asset or error callback, since those use the
 * event and file it creates.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.audio.utils.CircularShortBuffer;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.eldalix.ttm.backend.common.video.VideoRecorder;
import com.eldalix.ttm.backend.common.video.VideoRecorderAsset;
import com.eldalix.ttm.backend.common.video.ImmutableVideoCache;
import com.eldalix.ttm.backend.common.video.VideoRecorderListener;
import com.eldalix.ttm.backend.common.video.VideoRecorderStopCallback;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class CurrentActivityLogVideoEvent implements ManualRelease {
    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(CurrentActivityLogVideoEvent.class, LOG_LEVEL.level);

    /** Names this recording in the log. */
    public final String identifier = UUIDUtils.randomUuid();
    /** Why the video is captured; decides the event type. */
    public ActivityLogEventType.CaptureEventReason captureType = ActivityLogEventType.CaptureEventReason.MANUAL;
    @Nullable
    public Long captureTime;
    /**
     * Null until handleStart succeeds. The listener, onAssetReady and stopRecording all read it.
     */
    public DbActivityLogEvent activityLogEvent;

    public VideoRecorder recorder;
    public ActivityLogEventDao dao;
    public DbActivityLogSession session;
    public long duration;
    public int index;
    /**
     * Created in handleStart together with activityLogEvent.
     */
    public SimpleActivityLogFile file;
    /**
     * The listener builds a preview only when this is set. release clears it.
     */
    public ActivityLogVideoPreviewCallback previewCallback;

    /**
     * A capture for the given reason; the recording starts with the frames and audio of videoCache
     * when there are any.
     */
    public CurrentActivityLogVideoEvent(DbActivityLogSession session, ActivityLogEventType.CaptureEventReason captureType, long duration, int index, @Nullable Long captureTime, @Nullable ImmutableVideoCache videoCache) {
        this(session, duration, index);
        this.captureType = captureType;
        this.captureTime = captureTime;
        // Runs after the chained constructor has made the recorder, so recorder is not null here.
        recorder.videoCache = videoCache;
    }

    public CurrentActivityLogVideoEvent(DbActivityLogSession session, long duration, int index) {
        this.recorder = new VideoRecorder(10000);
        this.dao = new ActivityLogEventDao();
        this.session = session;
        this.duration = duration;
        this.index = index;

        VideoRecorderListener recorderListener = new VideoRecorderListener() {
            @Override
            public void onAssetReady(@Nonnull VideoRecorder recorder, @Nonnull VideoRecorderAsset asset) {
                // The event is completed and the file closed before the preview is built, because
                // createPreview reads the stored event back by id.
                CurrentActivityLogVideoEvent.onAssetReady(CurrentActivityLogVideoEvent.this, asset);

                if (previewCallback != null) {
                    ActivityLogVideoPreview preview = createPreview(CurrentActivityLogVideoEvent.this, asset);
                    previewCallback.onSuccess(preview);
                }
            }

            @Override
            public void onError(@Nonnull VideoRecorder recorder, @Nonnull Exception e) {
                // On a recorder error the partial file is closed and the event row deleted, so no
                // incomplete event stays stored.
                file.closeWriter();
                dao.database.delete(DbActivityLogEvent.class, activityLogEvent.getId());
                previewCallback.onError(e);
            }

            @Override
            public void onData(@Nonnull VideoRecorder recorder, byte[] buf) {
                // Encoded bytes from the recorder are appended to the file as they arrive.
                file.writeData(buf);
            }
        };

        // From here on, every recorder event reaches this object until release.
        recorder.listeners.addListener(recorderListener);
    }

    public static void onAssetReady(CurrentActivityLogVideoEvent event, VideoRecorderAsset asset) {
        // The asset's timestamp becomes the stored file length.
        event.activityLogEvent.set(BaseDbActivityLogEvent.FILE_RELATED_LENGTH, asset.timestamp);
        event.activityLogEvent.putJsonValue("imageSize", asset.size.toString());
        event.activityLogEvent.set(BaseDbActivityLogEvent.IS_COMPLETE, true);
        // Persisted before the file is closed and before any preview reads the event back.
        event.dao.database.persist(event.activityLogEvent);

        event.file.closeWriter();
    }

    public static ActivityLogVideoPreview createPreview(CurrentActivityLogVideoEvent event, VideoRecorderAsset asset) {
        // The event is read back from the database by id, so the preview shows what was persisted.
        final DbActivityLogEvent activityLogEvent = event.dao.findEvent(event.activityLogEvent.getId());
        final PbComm.ActivityLogEvent activityLogEventProto = event.dao.toProto(activityLogEvent);

        return new ActivityLogVideoPreview(
                new VideoActivityLogEventModel(activityLogEventProto),
                asset.data
        );
    }

    private void handleStart(ErrorCallback callback, Exception e) {
        // Only a null error creates the event and the file. In either case the callback receives
        // e, so null means success.
        if (e == null) {
            ActivityLogEventType type;
            // NOISE gives AWAKE_VIDEO and MOTION gives MOTION_VIDEO. MANUAL, or any other reason,
            // gives MANUAL_VIDEO.
            switch (captureType) {
                case NOISE:
                    type = ActivityLogEventType.AWAKE_VIDEO;
                    break;
                case MOTION:
                    type = ActivityLogEventType.MOTION_VIDEO;
                    break;
                default:
                    type = ActivityLogEventType.MANUAL_VIDEO;
            }
            activityLogEvent = dao.createEvent(index, duration, session, type);
            // The file name comes from the session. The capture time may be null.
            activityLogEvent.set(BaseDbActivityLogEvent.fileName, ActiveMonitoringSession.newFileName(session));
            activityLogEvent.set(BaseDbActivityLogEvent.CAPTURE_TIME, captureTime);
            // The file takes the name just set on the event and the event's id.
            file = new SimpleActivityLogFile(ActivityLogMediaType.VIDEO, activityLogEvent.getFileName(), activityLogEvent.getId(), true);

            // Analytics are logged only when the start succeeded.
            AnalyticsEventLogger.getInstance().logEvent("feature_record_video");
        }
        callback.onError(e);
    }

    public void writeAudio(short[] buffer) {
        // The recorder lock keeps the recording check, flush and limit check together. The inner
        // lock on the audio buffer guards only the write.
        synchronized (recorder) {
            // Samples that arrive while not recording are dropped.
            if (recorder.isRecording) {
                CircularShortBuffer audioBuffer = recorder.audioBuffer;
                synchronized (audioBuffer) {
                    audioBuffer.writeShorts(buffer, buffer.length);
                }
                // Whole frames go to the recording; the limit is checked after each write.
                recorder.flushBuffer(false);
                recorder.stopIfLimitReached();
            }
        }
    }

    /** A frame of the camera goes to the platform recorder. */
    public void setSource(Object frame) {
        recorder.platformInbound.startRecording(frame);
    }

    /** writeAudio under the name the baby station calls. */
    public void appendAudio(short[] samples) {
        writeAudio(samples);
    }

    /**
     * Stops the recording. On success the event is completed and a preview built from the
     * reloaded event is passed on; on failure the file is closed, the event deleted and the error
     * reported.
     */
    public void stopRecording(final ActivityLogVideoPreviewCallback previewCallback) {
        final CurrentActivityLogVideoEvent event = this;
        // The previewCallback given here serves only this stop; the field of the same name is not
        // set.
        recorder.stop(new VideoRecorderStopCallback() {
    @Override
    public void onSuccess(@Nonnull VideoRecorderAsset asset) {
        CurrentActivityLogVideoEvent.onAssetReady(event, asset);
        ActivityLogVideoPreview preview = CurrentActivityLogVideoEvent.createPreview(event, asset);
        previewCallback.onSuccess(preview);
    }

    @Override
    public void onFailure(@Nonnull Exception e) {
        event.file.closeWriter();
        event.dao.database.delete(DbActivityLogEvent.class, event.activityLogEvent.getId());
        previewCallback.onError(e);
    }
        });
    }

    @Override
    public void release() {
        // Frees the recorder's listener list and drops the preview callback. The recorder itself
        // is not stopped here.
        recorder.listeners.release();
        previewCallback = null;
    }

    /**
     * Static entry point to the private handleStart.
     */
    public static void handleCompletion(CurrentActivityLogVideoEvent event, ErrorCallback callback, Exception e) {
        event.handleStart(callback, e);
    }
}
