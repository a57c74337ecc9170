/*
 * Callback for starting video recording: progress carries a recording limit, and failure a
 * StartVideoRecordingError.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import javax.annotation.Nonnull;

public interface StartVideoRecordingCallback {
    void onProgress(long recordingLimit);

    void onError(@Nonnull StartVideoRecordingError error);
}
