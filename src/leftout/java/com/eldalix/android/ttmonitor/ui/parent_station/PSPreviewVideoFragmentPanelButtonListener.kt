/*
 * Button-bar listener for the preview. The mic button shows the motion image and MOTION state, the
 * light button hides the status view and button bar, and the video button does nothing.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSButtonBarView
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState

class PSPreviewVideoFragmentPanelButtonListener(
    private val fragment: PSPreviewVideoFragment
) : PSButtonBarView.OnButtonClick {

    override fun onVideoClick() {
    }

    override fun onMicClick() {
        with(fragment) {
            binding.imgScreenshotGui.setImageResource(R.drawable.img_ps_video_motion)
            binding.statusView.setMonitorState(MonitorState.MOTION)
            // panelFragment must be set at this point, since the !! throws on null.
            panelFragment!!.H2(false)
        }
    }

    override fun onLightClick() {
        with(fragment) {
            binding.imgScreenshotGui.setImageResource(R.drawable.img_ps_video_flashlight)
            // INVISIBLE keeps both views' layout space.
            binding.statusView.setVisibility(View.INVISIBLE)
            binding.buttonBar.setVisibility(View.INVISIBLE)
        }
    }
}
