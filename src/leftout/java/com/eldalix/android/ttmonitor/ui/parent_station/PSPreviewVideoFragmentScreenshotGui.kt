/*
 * Panel action listener that moves forward one stage per action. The first action shows the
 * command image. Every later action closes the talk panel, shows the motion preview, applies a
 * flashlight state with animation and hands the button bar to the close-panel listener.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.BasePanelFragment
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideoFlashlightState
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState

class PSPreviewVideoFragmentScreenshotGui(private val fragment: PSPreviewVideoFragment) : BasePanelFragment.ActionListener {
    /**
     * Number of actions performed so far; only the value 0 selects the command image.
     */
    private var stage = 0

    override fun onActionPerformed() {
        if (stage == 0) {
            fragment.binding.imgScreenshotGui.setImageResource(R.drawable.img_ps_command)
        } else {
            fragment.run {
                onTalkPanelToggled(false)
                binding.imgScreenshotGui.setImageResource(R.drawable.img_ps_video_motion)
                binding.statusView.setMonitorState(MonitorState.MOTION)
                applyFlashlightState(ReceiverStationVideoFlashlightState(false, true, false, false, 1.0f),
                animated = true)
                // After this swap, video clicks on the button bar go to the close-panel listener.
                binding.buttonBar.setOnButtonClickListener(PSPreviewVideoFragmentClosePanelListener(this))
            }
        }
        ++stage
    }

    override fun onPanelShown() {}
    override fun onPanelHidden() {}
}
