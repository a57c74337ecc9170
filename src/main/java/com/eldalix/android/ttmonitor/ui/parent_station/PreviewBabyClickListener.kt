/*
 * Routes clicks on the baby preview screen, choosing the action by the index given at
 * construction: 0 and 1 forward the last-noise and stop buttons to the fragment, 2 opens the
 * overflow menu, 3 navigates to the lullaby detail screen, and any other value shows a popup for
 * the focused station's motion-detector problem.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.MotionDetectionErrorPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class PreviewBabyClickListener(private val fragment: PSPreviewBabyFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> {
                fragment.handleButton(ParentStationViewModel.Buttons.LAST_NOISE)
            }
            1 -> {
                fragment.handleButton(ParentStationViewModel.Buttons.STOP)
            }
            2 -> {
                // The menu is built against the menu button, which must be present in the binding,
                // and its selections go to PSPreviewBabyMainMenuListener.
                var menu = fragment.createOverflowMenu(fragment.requireActivity(), fragment.binding.btnMenu!!)
                menu.setItemMinimumWidth(AndroidUtils.dpToPx(224f))
                menu.listener = PSPreviewBabyMainMenuListener(fragment)
                var popupMenu = menu.build()
                popupMenu.setDisplayMode(PSDisplayMode.NORMAL)
                popupMenu.showMenu()
                // The new popup is shown before any earlier one is dismissed, then stored so the
                // next tap can close it in turn.
                val previousPopup = fragment.menuPopup
                if (previousPopup != null) {
                    previousPopup.dismissMenu()
                }
                fragment.menuPopup = popupMenu
            }
            3 -> {
                val controller = fragment.findNavController()
                controller.navigate(ActionOnlyNavDirections(R.id.action_parentStationFragment_to_lullabyDetailFragment))
            }
            else -> {
                val problem = fragment.viewModel.focusedStation.stateProxy.currentState.motionDetectorProblem
                val popupDialogFragment = MotionDetectionErrorPopupDialogFragment.createForProblem(problem)
                popupDialogFragment.show(fragment.parentFragmentManager, "MotionDetectionErrorPopupDialogFragment")
            }
        }
    }
}
