/*
 * Adapts the result of stopping a video recording: a preview is passed to onPreviewAvailable, and
 * an error becomes onStopFailed without the exception. A null wrapped callback turns both outcomes
 * into no-ops.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreviewCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.StopVideoRecordingCallback;

import javax.annotation.Nonnull;

class BabyStationStopVideoCallback implements ActivityLogVideoPreviewCallback {
    public final StopVideoRecordingCallback callback;

    public BabyStationStopVideoCallback(StopVideoRecordingCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(@Nonnull ActivityLogVideoPreview preview) {
        if (callback != null) {
            callback.onPreviewAvailable(preview);
        }
    }

    @Override
    public final void onError(@Nonnull Exception e) {
        if (callback != null) {
            callback.onStopFailed();
        }
    }
}
