/*
 * Receives the outcome of stopping a video recording: stopped, a preview, or an error.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import javax.annotation.Nonnull;

public interface StopVideoRecordingCallback {
    void onStopped();

    void onSuccess(@Nonnull ActivityLogVideoPreview preview);

    void onError(@Nonnull Exception e);
}
