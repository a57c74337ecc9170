/*
 * Adapts a video preview result to a StopVideoRecordingCallback: errors and previews are forwarded
 * unchanged. A null callback turns both outcomes into no-ops. The station argument of the
 * constructor is accepted but not stored.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoPreviewCallback;
import com.eldalix.ttm.backend.app.tasks.activitylog.StopVideoRecordingCallback;

import javax.annotation.Nonnull;

public class BabyStation$8 implements ActivityLogVideoPreviewCallback {
    /**
     * May be null; each forward checks it before calling.
     */
    public final StopVideoRecordingCallback callback;

    @Override
    public void onError(@Nonnull Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public void onSuccess(@Nonnull ActivityLogVideoPreview previewInfo) {
        if (callback != null) {
            callback.onSuccess(previewInfo);
        }
    }

    public BabyStation$8(BabyStation station, StopVideoRecordingCallback callback) {
        this.callback = callback;
    }
}
