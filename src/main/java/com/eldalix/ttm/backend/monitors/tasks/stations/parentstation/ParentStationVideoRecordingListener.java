/*
 * Callbacks a video recorder's listeners implement to hear that a recording started, failed, or
 * finished with a preview.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;

import javax.annotation.Nonnull;

public interface ParentStationVideoRecordingListener {
    void onRecordingStarted();
    void onRecordingFailed();

    void onRecordingFinished(@Nonnull ActivityLogVideoPreview videoPreview);
}
