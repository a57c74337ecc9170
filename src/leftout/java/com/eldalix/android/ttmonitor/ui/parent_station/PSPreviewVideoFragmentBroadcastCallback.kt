package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoBroadcastingCallback
import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoBroadcastingError

class PSPreviewVideoFragmentBroadcastCallback(
    private val fragment: PSPreviewVideoFragment
) : StartVideoBroadcastingCallback {
    override fun onBroadcastError(error: StartVideoBroadcastingError) {
        fragment.run {
            y1()?.runOnUiThread {
            }
            // Any broadcast error turns monitoring off, whatever its kind.
            viewModel.isMonitoring.l(false)
        }
    }

    override fun onBroadcastStarted(maxZoomLevel: Float) {
        fragment.run {
            // The zoom limit is stored before isMonitoring turns true, so observers reacting to it
            // see the new value.
            viewModel.zoomScale = maxZoomLevel
            viewModel.isMonitoring.l(true)
        }
    }
}
