/*
 * Receives the outcome of a recording that finishes while ParentStationVideoRecorder is not
 * STOPPED, with one method per result.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoPreview;

import javax.annotation.Nonnull;

public interface ParentStationVideoRecordingListener {
    void onPreviewAvailable(@Nonnull final ActivityLogVideoPreview videoPreview);
    void onRecordingStopped();
    void onRecordingFailed();
}
