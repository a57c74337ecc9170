/*
 * Forwards recording events to the fragment: start calls switchFromRecording, failure reports a
 * save error, and finishing opens the share preview for the resulting video.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationVideoRecordingListener

class PSPreviewVideoFragmentRecordingListener(
    private val fragment: PSPreviewVideoFragment
) : ParentStationVideoRecordingListener {
    override fun onRecordingStarted() {
        fragment.switchFromRecording()
    }

    override fun onRecordingFailed() {
        fragment.onVideoSaveError(fragment)
    }

    override fun onRecordingFinished(video: ActivityLogVideoPreview) {
        fragment.showSharePreview(fragment, video)
    }
}
