package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import javax.annotation.Nonnull;

public interface StartVideoRecordingCallback {
    /**
     * Success carries the recording start time as a long.
     */
    void onRecordingStarted(long recordingStartTime);

    void onFailed(@Nonnull StartVideoRecordingError error);
}
