package com.eldalix.android.ttmonitor.ui.share

import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel

/**
 * Shares a video of the activity log, as SharePhotoFragment shares a photo.
 */
class ShareVideoFragment : SharePhotoFragment() {
    companion object {
        fun newInstance(type: ShareType, event: VideoActivityLogEventModel, offset: Long, source: String?) =
            ShareVideoFragment().also { it.event = event }
    }
}
