/*
 * Error values passed to StartVideoRecordingCallback.onError.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

public enum StartVideoRecordingError {
    ALREADY_RUNNING,
    FAILED
}
