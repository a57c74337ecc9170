package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.video.VideoRecorderAsset;
import com.eldalix.ttm.backend.app.video.VideoRecorderStopCallback;
import com.eldalix.ttm.backend.model.DbActivityLogEvent;

import javax.annotation.Nonnull;

/**
 * Stop callback. On success it completes the event and passes on a preview built from the reloaded
 * event. On failure it follows the same path as the listener's onError.
 */
public class CurrentActivityLogVideoEvent$2 implements VideoRecorderStopCallback {
    public final CurrentActivityLogVideoEvent event;
    public final ActivityLogVideoPreviewCallback previewCallback;

    public CurrentActivityLogVideoEvent$2(CurrentActivityLogVideoEvent event, ActivityLogVideoPreviewCallback callback) {
        this.event = event;
        this.previewCallback = callback;
    }

    @Override
    public void onSuccess(@Nonnull VideoRecorderAsset asset) {
        CurrentActivityLogVideoEvent.onAssetReady(this.event, asset);
        ActivityLogVideoPreview preview = CurrentActivityLogVideoEvent.createPreview(this.event, asset);
        this.previewCallback.onSuccess(preview);
    }

    @Override
    public void onFailure(@Nonnull Exception e) {
        // The file is closed before the event id is handed to the database call, and the error is
        // reported last.
        this.event.file.close();
        this.event.dao.database.f(DbActivityLogEvent.class, this.event.activityLogEvent.getId());
        this.previewCallback.onError(e);
    }
}
