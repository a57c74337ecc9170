/*
 * Runs one of five preview-screen actions on PSPreviewVideoFragment, chosen by the index fixed at
 * construction, so one class can be posted for different steps. Index 0 starts camera capture, 1
 * puts the screen into a demonstration talk state, 2 and the default case show a
 * camera-unavailable dialog, and 3 reveals the video view once a session exists.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideoFlashlightState
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation

class PreviewVideoRunnable(private val fragment: PSPreviewVideoFragment, private val index: Int) : Runnable {
    override fun run() {
        when (index) {
            0 -> {
                val cameraManager = fragment.cameraManager
                // Without a camera manager there is nothing to start, so the step does nothing.
                if (cameraManager != null) {
                    cameraManager.startCapture(null)
                }
            }
            1 -> {
                // The binding views used here are nullable and asserted with !!, so this step
                // needs a layout that contains them.
                fragment.binding.talkIcon!!.setImageResource(R.drawable.img_ps_video_talk)
                fragment.binding.parentStation!!.setState(MonitorState.NOISY)
                // The meter gets a fixed fraction, 40 / 175, about 0.23.
                fragment.binding.parentStation!!.soundView.noiseMeter.setNoiseLevel(40.0 / 175.0)
                fragment.applyFlashlightState(ReceiverStationVideoFlashlightState(false, true, false, false, 1.0f), true)
                fragment.handleButton(ParentStationViewModel.Buttons.OPEN_TALK_PANEL)
                val panelFragment = fragment.panelFragment
                panelFragment!!.setVolume(1.0)
                // From here on, button-bar clicks go to PreviewVideoButtonClickListener.
                fragment.binding.buttonBar!!.setOnButtonClickListener(PreviewVideoButtonClickListener(fragment))
            }
            2 -> {
                // Hides the panel before the dialog; the default case instead leaves the panel as
                // is and turns monitoring off.
                fragment.panelFragment!!.setPanelVisible(false)
                CommonDialog.showDialog(
                    fragment.requireActivity(),
                    fragment.getString(R.string.camera_not_available),
                    fragment.getString(R.string.message_try_later),
                    iconResId = R.drawable.ic_dialog_no_camera_circled
                )
            }
            3 -> {
                if (fragment.session != null) {
                    fragment.binding.videoView!!.setScaling(ParentStation.getParentStationSettings().videoSettings.videoScaling)
                    fragment.binding.noCameraView!!.setVisibility(View.GONE)
                    fragment.binding.videoView!!.setVisibility(View.VISIBLE)
                }
            }
            else -> {
                CommonDialog.showDialog(
                    fragment.requireActivity(),
                    fragment.getString(R.string.camera_not_available),
                    fragment.getString(R.string.message_try_later),
                    iconResId = R.drawable.ic_dialog_no_camera_circled
                )
                fragment.viewModel.isMonitoring.setValue(false)
            }
        }
    }
}
