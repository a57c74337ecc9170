package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.avatar.AvatarEditFragmentArgs
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar

class PSSettingsFragmentDirections private constructor() {
    /** Opens the avatar editor on the station's avatar (none: a new one). */
    data class ActionPSSettingsFragmentToAvatarEditFragment(
        val avatar: BaseDbAvatar? = null,
        val isFromParentSettings: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_PSSettingsFragment_to_avatarEditFragment

        override val arguments: Bundle
            get() = AvatarEditFragmentArgs(avatar, isFromParentSettings).toBundle()
    }

    companion object {
        fun actionPSSettingsFragmentToAvatarEditFragment(avatar: BaseDbAvatar?, isFromParentSettings: Boolean): NavDirections =
            ActionPSSettingsFragmentToAvatarEditFragment(avatar, isFromParentSettings)

        fun actionPSSettingsFragmentToEventSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PSSettingsFragment_to_eventSettingsFragment)

        fun actionPSSettingsFragmentToNotificationSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PSSettingsFragment_to_notificationSettingsFragment)

        fun actionPSSettingsFragmentToPSAdvancedSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PSSettingsFragment_to_PSAdvancedSettingsFragment)
    }
}
