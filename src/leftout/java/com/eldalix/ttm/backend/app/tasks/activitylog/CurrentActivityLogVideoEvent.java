package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.audio.utils.CircularShortBuffer;
import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ManualVideoActivityLogEventModel;
import com.eldalix.ttm.backend.app.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.app.video.VideoRecorder;
import com.eldalix.ttm.backend.app.video.VideoRecorderAsset;
import com.eldalix.ttm.backend.app.video.VideoRecorderListener;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.model.DbActivityLogSession;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Manual video recording tied to an activity-log event. The event and its file are created only
 * when start succeeds, so activityLogEvent and file are null until then.
 */
public class CurrentActivityLogVideoEvent implements ManualRelease {
    public DbActivityLogEvent activityLogEvent;

    public VideoRecorder recorder;
    public ActivityLogEventDao dao;
    public DbActivityLogSession session;
    public long duration;
    public int index;
    public SimpleActivityLogFile file;
    public ActivityLogVideoPreviewCallback previewCallback;

    public CurrentActivityLogVideoEvent(DbActivityLogSession session, long duration, int index) {
        this.recorder = new VideoRecorder(10000);
        this.dao = new ActivityLogEventDao();
        this.session = session;
        this.duration = duration;
        this.index = index;

        // Encoded bytes go to the file. When the asset is ready the event is completed, and a
        // preview is sent if previewCallback is set.
        VideoRecorderListener recorderListener = new VideoRecorderListener() {
            @Override
            public void onAssetReady(@Nonnull VideoRecorder recorder, @Nonnull VideoRecorderAsset asset) {
                CurrentActivityLogVideoEvent.onAssetReady(CurrentActivityLogVideoEvent.this, asset);

                if (previewCallback != null) {
                    ActivityLogVideoPreview preview = createPreview(CurrentActivityLogVideoEvent.this, asset);
                    previewCallback.onSuccess(preview);
                }
            }

            @Override
            public void onError(@Nonnull VideoRecorder recorder, @Nonnull Exception e) {
                // Expects file, activityLogEvent and previewCallback to be set by the time the
                // recorder reports an error.
                file.close();
                dao.database.f(DbActivityLogEvent.class, activityLogEvent.getId());
                previewCallback.onError(e);
            }

            @Override
            public void onData(@Nonnull VideoRecorder recorder, byte[] buf) {
                file.writeChunk(buf);
            }
        };

        // While listeners are being dispatched, the new one is only queued
        SafeListener listener = recorder.listener;
        if (listener.dispatching) {
            listener.pendingListener = recorderListener;
        } else {
            listener.listener = recorderListener;
        }
    }

    /**
     * Shared by the recorder listener and the stop callback. Stores the asset timestamp as
     * FILE_RELATED_LENGTH and its size as "imageSize", marks the event complete, then closes the
     * file.
     */
    public static void onAssetReady(CurrentActivityLogVideoEvent event, VideoRecorderAsset asset) {
        event.activityLogEvent.set(BaseDbActivityLogEvent.FILE_RELATED_LENGTH, asset.timestamp);
        event.activityLogEvent.putJsonValue("imageSize", asset.size.toString());
        event.activityLogEvent.set(BaseDbActivityLogEvent.IS_COMPLETE, true);
        event.dao.database.D(event.activityLogEvent);

        event.file.close();
    }

    public static ActivityLogVideoPreview createPreview(CurrentActivityLogVideoEvent event, VideoRecorderAsset asset) {
        // The event is loaded again by id. In both callers this runs after onAssetReady, so the
        // proto is built from the reloaded event.
        final DbActivityLogEvent activityLogEvent = event.dao.findEvent(event.activityLogEvent.getId());
        final PbComm.ActivityLogEvent activityLogEventProto = event.dao.toProto(activityLogEvent);

        return new ActivityLogVideoPreview(
                new ManualVideoActivityLogEventModel(activityLogEventProto),
                asset.data
        );
    }

    /**
     * callback.onError is always called, with null on success, so callers must treat a null
     * exception as success.
     */
    private void handleStart(ErrorCallback callback, Exception e) {
        if (e == null) {
            // The event, the file and the analytics entry are created only on success.
            activityLogEvent = dao.createEvent(session, ActivityLogEventType.MANUAL_VIDEO, duration, index);
            file = new SimpleActivityLogFile(ActivityLogMediaType.VIDEO, activityLogEvent.getFileName(), "activityLog", activityLogEvent.getId(), true);

            AnalyticsEventLogger.getInstance().tracker.logEvent("feature_record_video", null);
        }
        callback.onError(e);
    }

    /**
     * Takes the recorder lock, then the audioBuffer lock inside it. Other code that takes both
     * should use the same order. Input is dropped unless the recorder is recording with audio
     * enabled.
     */
    public void writeAudio(short[] buffer) {
        synchronized (recorder) {
            if (recorder.recording && recorder.audioEnabled) {
                CircularShortBuffer audioBuffer = recorder.audioBuffer;
                synchronized (audioBuffer) {
                    audioBuffer.write(buffer, buffer.length);
                }
                // Pending encoder output is drained before update().
                recorder.encodeAudio(false);
                if (recorder.encoder.hasPendingOutput()) {
                    recorder.drainEncoder();
                }
                recorder.update();
            }
        }
    }

    /**
     * Releases the recorder's listener holder and drops the preview callback.
     */
    @Override
    public void release() {
        recorder.listener.release();
        previewCallback = null;
    }

    /**
     * Static entry that forwards a start result to handleStart.
     */
    public static void onStartResult(CurrentActivityLogVideoEvent event, ErrorCallback callback, Exception e) {
        event.handleStart(callback, e);
    }
}
