/*
 * Maps taps in the preview's drop-down menu to menu-button posts on the fragment, and handles the
 * night-mode switch. Basic items at positions 1, 2, 3, 5 and 6 become menu-button posts, and other
 * positions are ignored. Subtitle items do nothing. The switch at position 4 sets night mode for
 * paying accounts. For freemium accounts it turns the switch back off and opens the premium
 * screen.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.view.actionmenu.BasicMenuItem
import com.eldalix.android.ttmonitor.view.actionmenu.FabWithSubtitle
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.android.ttmonitor.view.actionmenu.SwitchMenuItem
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount

class PSPreviewBabyMainMenuListener(
    private val fragment: PSPreviewBabyFragment
) : MyDroppyMenuPopup.AllItemActionListener {

    override fun onBasicItemClick(
        position: Int,
        v: BasicMenuItem
    ) {
        // Positions 0 and 4 and any others not listed produce no action here; position 4 is the
        // switch, handled in onSwitchToggled.
        when (position) {
            1 -> fragment.postMenuButton(ParentStationViewModel.MenuButtons.ACTIVITY_LOG)
            2 -> fragment.postMenuButton(ParentStationViewModel.MenuButtons.EVERY_NOISE)
            3 -> fragment.postMenuButton(ParentStationViewModel.MenuButtons.SETTINGS)
            5 -> fragment.postMenuButton(ParentStationViewModel.MenuButtons.LULLABIES)
            6 -> fragment.postMenuButton(ParentStationViewModel.MenuButtons.NIGHT_MODE)
        }
    }

    override fun onSubtitleItemClick(
        position: Int,
        v: FabWithSubtitle
    ) {
        // Do nothing
    }

    override fun onSwitchToggled(
        position: Int,
        isChecked: Boolean,
        v: SwitchMenuItem
    ) {
        when (position) {
            4 -> {
                // Freemium users cannot enable this mode, so the switch is unchecked before
                // navigating to the premium screen with the mute-mode banner.
                if (CloudAccount.isFreemium()) {
                    v.setChecked(false)
                    PremiumFragmentNavigator.openPremium(fragment, FreemiumBannerType.MUTE_MODE)
                } else {
                    fragment.viewModel.setNightModeEnabled(isChecked)
                }
            }
        }
    }
}
