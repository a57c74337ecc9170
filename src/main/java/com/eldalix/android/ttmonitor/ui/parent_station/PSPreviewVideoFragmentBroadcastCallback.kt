/*
 * Feeds the result of starting video broadcasting into the fragment's view model. A failure posts
 * false to isMonitoring, and progress stores the maximum zoom level and posts true.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoBroadcastingCallback
import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoBroadcastingError

class PSPreviewVideoFragmentBroadcastCallback(
    private val fragment: PSPreviewVideoFragment
) : StartVideoBroadcastingCallback {
    override fun onBroadcastingFailed(error: StartVideoBroadcastingError) {
        fragment.run {
            activity?.runOnUiThread {
            }
            viewModel.isMonitoring.postValue(false)
        }
    }

    override fun onProgress(maxZoomLevel: Float) {
        fragment.run {
            // Set before the post, so isMonitoring observers reading zoomScale see the new value.
            viewModel.zoomScale = maxZoomLevel
            viewModel.isMonitoring.postValue(true)
        }
    }
}
