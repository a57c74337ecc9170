/*
 * Routes clicks from the preview's action menu to fragment actions by item position. Subtitle
 * items cover photo capture, camera switching and video recording, the switch item toggles night
 * mode, and basic items post a menu button through postMenuButton. Freemium accounts get the
 * premium screen instead of capture, recording and the low-light switch. Video recording wires up
 * the recording callback, which handles the countdown and start errors, and the recording
 * listener, which handles start, failure and the finished video.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import com.eldalix.android.ttmonitor.ui.parent_station.views.CameraSelectorPopup
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.share.SharePhotoFragment
import com.eldalix.android.ttmonitor.ui.share.ShareType
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout
import com.eldalix.android.ttmonitor.view.actionmenu.BasicMenuItem
import com.eldalix.android.ttmonitor.view.actionmenu.FabWithSubtitle
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.android.ttmonitor.view.actionmenu.SwitchMenuItem
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing

class PSPreviewVideoFragmentMainMenuListener(
    private val fragment: PSPreviewVideoFragment
) : MyDroppyMenuPopup.AllItemActionListener {

    override fun onSubtitleItemClick(position: Int, item: FabWithSubtitle) {
        // Shared by the photo and video branches, so both show the same premium banner.
        val bannerType = FreemiumBannerType.RECORDING
        when (position) {
            POSITION_RECORDING -> with(fragment) {
                if (CloudAccount.isFreemium())
                    PremiumFragmentNavigator.openPremium(this, bannerType, null)
                else
                    SharePhotoFragment.newInstance(
                        ShareType.CAPTURE,
                        null,
                        viewModel.focusedSession.remoteJid.asString()
                    ).show(childFragmentManager, "SharePhotoFragment")

                // Dismissed on both paths, whether the premium screen or the share sheet opened.
                actionMenuPopup?.dismiss(false)
            }

            POSITION_SWITCH_CAMERA -> with(fragment) {
                // Toggle the camera directly when there is nothing to choose from, otherwise open the camera selector
                val cameraManager = viewModel.focusedSession.video.cameraManager
                val currentCamera = cameraManager.selectedId
                val allCameras = cameraManager.getCameras(null)
                val frontCameras = cameraManager.getCameras(CameraFacing.FRONT)
                val backCameras = cameraManager.getCameras(CameraFacing.BACK)
                val externalCameras = cameraManager.getCameras(CameraFacing.EXTERNAL)

                // && binds before ||, so a null or empty current id always toggles. Otherwise it
                // toggles only with exactly two cameras that all count as front, back or external:
                // one front and one back gives 2 and 2, while three cameras open the selector.
                if (currentCamera.isNullOrEmpty()
                    || allCameras.size == 2
                    && frontCameras.size + backCameras.size + externalCameras.size == 2
                ) {
                    // The item's spinner replaces its button until the change callback restores
                    // them; the popup stays open on this path.
                    item.binding.progress.visibility = View.VISIBLE
                    item.binding.fab.visibility = View.GONE
                    // null is passed as the id here, whereas the selector passes a chosen id
                    // through the camera select handler.
                    viewModel.focusedSession.video.cameraManager.changeCamera(null) {
                        item.binding.progress.visibility = View.GONE
                        item.binding.fab.visibility = View.VISIBLE
                    }
                } else {
                    actionMenuPopup?.dismiss(false)
                    cameraSelectorPopup = CameraSelectorPopup.Builder()
                        .also {
                            it.frontCameras = frontCameras
                            it.backCameras = backCameras
                            it.externalCameras = externalCameras
                            it.initialCameraId = currentCamera
                            it.onCameraSelected = PSPreviewVideoFragmentCameraSelectHandler(cameraManager)
                            // Requires a parent fragment whose view is a BoundsConstraintLayout;
                            // otherwise the cast throws.
                            it.container = parentFragment?.view as BoundsConstraintLayout
                            it.anchorView = binding.btnMenu
                            it.dimBackground = false
                        }.create() as CameraSelectorPopup
                }
            }

            POSITION_RECORDING_VIDEO -> with(fragment) {
                if (CloudAccount.isFreemium())
                    PremiumFragmentNavigator.openPremium(this, bannerType, null)
                else {
                    // The recording button is shown and reset before starting, so the callback's
                    // countdown runs on a fresh button.
                    showRecordingButton()
                    binding.videoRecordButton.resetProgress()
                    viewModel.focusedSession.video.recorder.startRecording(
                        PSPreviewVideoFragmentRecordingCallback(this)
                    )
                    // Set after startRecording; this listener gets the started, failed and
                    // finished events.
                    viewModel.focusedSession.video.recorder.listeners.setListener(
                        PSPreviewVideoFragmentRecordingListener(this)
                    )
                }

                actionMenuPopup?.dismiss(false)
            }
        }
    }

    override fun onSwitchToggled(position: Int, isChecked: Boolean, item: SwitchMenuItem) {
        when (position) {
            POSITION_LOW_LIGHT -> {
                // Only non-freemium accounts change night mode. Freemium ones see the switch reset
                // to unchecked and the premium screen with the MUTE_MODE banner.
                if (!CloudAccount.isFreemium())
                    fragment.viewModel.setNightModeEnabled(isChecked)
                else {
                    item.setChecked(false)
                    PremiumFragmentNavigator.openPremium(
                        fragment,
                        FreemiumBannerType.MUTE_MODE
                    )
                }
            }
        }
    }

    override fun onBasicItemClick(position: Int, item: BasicMenuItem) {
        with(fragment) {
            // Each basic position posts one MenuButtons value. Positions without a branch, such as
            // the low-light switch at 4, are ignored here.
            when (position) {
                POSITION_SENSOR_HISTORY -> {
                    postMenuButton(ParentStationViewModel.MenuButtons.ACTIVITY_LOG)
                }

                POSITION_MOTION_HISTORY -> {
                    postMenuButton(ParentStationViewModel.MenuButtons.EVERY_NOISE)
                }

                POSITION_SETTINGS -> {
                    postMenuButton(ParentStationViewModel.MenuButtons.SETTINGS)
                }

                POSITION_SOUND -> {
                    postMenuButton(ParentStationViewModel.MenuButtons.LULLABIES)
                }

                POSITION_NIGHT_MODE -> {
                    postMenuButton(ParentStationViewModel.MenuButtons.NIGHT_MODE)
                }
            }
        }
    }

    /**
     * Positions the popup reports: 10 to 12 are subtitle items, 4 is the switch, and 1, 2, 3, 5
     * and 6 are basic items. A value that does not match what the popup passes back leaves its
     * branch unreached.
     */
    companion object {
        private const val POSITION_RECORDING = 10
        private const val POSITION_SWITCH_CAMERA = 11
        private const val POSITION_RECORDING_VIDEO = 12
        private const val POSITION_SENSOR_HISTORY = 1
        private const val POSITION_MOTION_HISTORY = 2
        private const val POSITION_SETTINGS = 3
        private const val POSITION_SOUND = 5
        private const val POSITION_NIGHT_MODE = 6
        private const val POSITION_LOW_LIGHT = 4
    }

}
