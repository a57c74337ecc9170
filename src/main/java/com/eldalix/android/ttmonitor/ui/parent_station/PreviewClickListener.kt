/*
 * Handles clicks for the parent-station video preview controls, picking the action from the
 * buttonId given at construction rather than from the clicked view. Ids 0 and 6 pass a button to
 * the fragment's handler, and id 1 builds the overflow menu from the camera count and the remote
 * feature flags. Ids 2 to 5 navigate, show a dialog or popup, or end the recording preview, and
 * any other id toggles the controls. Several branches read the view model's focused station at
 * click time and write popup fields on the fragment.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.FragmentActivity
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.MotionDetectionErrorPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.LowLightModeSelectorPopup
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationCameraManager
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideo
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy
import pb.PbComm

class PreviewClickListener(
    val fragment: PSPreviewVideoFragment,
    val buttonId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (buttonId) {
            0 -> fragment.handleButton(ParentStationViewModel.Buttons.STOP)

            1 -> {
                val activity: FragmentActivity = fragment.requireActivity()
                val anchorView: AppCompatImageButton = fragment.binding.btnMenu

                val builder: MyDroppyMenuPopup.MyBuilder = fragment.createOverflowMenu(activity, anchorView)

                // Menu item selections go to this listener, and the numeric ids given to
                // addSubtitleButton below are what tell the items apart.
                builder.listener = PSPreviewVideoFragmentMainMenuListener(fragment)
                // The minimum item width is 224 dp, converted to pixels for the current screen
                // density.
                builder.setItemMinimumWidth(AndroidUtils.dpToPx(224f))

                val camCount: Int = fragment.viewModel.focusedStation.video.cameraManager.count

                // With no camera, no camera items are added. With 1 camera, record and snapshot
                // appear when supported. With 2 or more, rotate is also offered.
                if (camCount > 0) {
                    if (camCount > 1) builder.addSubtitleButton(
                        fragment.getString(R.string.button_rotate),
                        11,
                        R.drawable.ic_action_switch_camera
                    )
                    val video: ReceiverStationVideo<*> = fragment.viewModel.focusedStation.video
                    // recording is offered only when the remote side reports support for it
                    val recordingSupported = video.device.isCompatible() &&
                            video.features.isSupported(PbComm.SupportedFeaturesType.VIDEO_RECORDING)
                    if (recordingSupported) {
                        builder.addSubtitleButton(
                            fragment.getString(R.string.button_record),
                            12,
                            R.drawable.ic_action_record_video
                        )
                        // Snapshot is gated by the same recording check, so it never appears
                        // without record.
                        builder.addSubtitleButton(
                            fragment.getString(R.string.button_snapshot),
                            10,
                            R.drawable.ic_action_photo
                        )
                    }
                }

                val actionMenuPopup = builder.build()
                actionMenuPopup.setDisplayMode(PSDisplayMode.VIDEO)
                actionMenuPopup.showMenu()

                // The earlier popup is dismissed after the new one is shown, and the field then
                // points only at the newest menu.
                fragment.actionMenuPopup?.dismissMenu()

                fragment.actionMenuPopup = actionMenuPopup
            }

            // Navigating by action id only works while the current destination defines this
            // action; otherwise the navigation library throws.
            2 -> fragment.findNavController()
                .navigate(ActionOnlyNavDirections(R.id.action_parentStationFragment_to_lullabyDetailFragment))

            3 -> {
                val problem: ParentStationStateProxy.MotionDetectorProblem =
                    fragment.viewModel.focusedStation.stateProxy.currentState.motionDetectorProblem

                // The dialog's content is chosen from the motion detector problem in the focused
                // station's state as it is at click time.
                MotionDetectionErrorPopupDialogFragment.createForProblem(
                    problem
                )
                    .show(fragment.parentFragmentManager, "MotionDetectionErrorPopupDialogFragment")
            }

            4 -> {
                val cameraManager: ReceiverStationCameraManager =
                    fragment.viewModel.focusedStation.video.cameraManager
                val builder: LowLightModeSelectorPopup.Builder = LowLightModeSelectorPopup.Builder()
                builder.selectedMode = cameraManager.lowLightMode
                // The mode starts at the camera manager's current low-light mode, and the handler
                // is given that same manager.
                builder.onModeSelected = PSPreviewVideoFragmentLowLightModeHandler(cameraManager)

                // The parent fragment's root view must be a BoundsConstraintLayout; if it is
                // another type or null, the cast throws.
                builder.parentLayout = fragment.parentFragment?.view as BoundsConstraintLayout
                // The popup is anchored to whichever view was clicked, not to a fixed button.
                builder.anchorView = view
                builder.cancelable = true

                fragment.lowLightModeSelectorPopup = builder.build() as LowLightModeSelectorPopup
            }

            5 -> fragment.finishRecordingPreview()

            6 -> fragment.handleButton(ParentStationViewModel.Buttons.LAST_NOISE)

            else -> {
                // toggles the expanded state of the controls
                if (fragment.isAdded) {
                    // The layout is applied while expanded still holds its old value; swapping
                    // these two lines changes which state applyControlsLayout sees.
                    fragment.applyControlsLayout()
                    fragment.expanded = !fragment.expanded
                }
            }
        }
    }
}
