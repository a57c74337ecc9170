/*
 * Handles button-bar clicks after the screenshot GUI installs it: only the video button acts,
 * switching to the recording image, showing the recording button and starting btnRecordVideo's
 * countdown.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSButtonBarView

class PSPreviewVideoFragmentClosePanelListener(private val fragment: PSPreviewVideoFragment) : PSButtonBarView.OnButtonClick {
    override fun onMicClick() {}
    override fun onLightClick() {}
    override fun onVideoClick() {
        with(fragment) {
            binding.imgScreenshotGui.setImageResource(R.drawable.img_ps_video_recording)
            showRecordingButton()
            binding.btnRecordVideo.startCountdown(
                10, 6
            )
        }
    }
}
