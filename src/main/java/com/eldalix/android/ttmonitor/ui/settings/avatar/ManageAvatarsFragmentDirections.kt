package com.eldalix.android.ttmonitor.ui.settings.avatar

import android.os.Bundle
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar

class ManageAvatarsFragmentDirections private constructor() {
    /** Opens the avatar editor on the given avatar (none: a new one). */
    data class ActionManageAvatarsFragmentToDogEditFragment(
        val avatar: BaseDbAvatar? = null,
        val isFromParentSettings: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_manageAvatarsFragment_to_dogEditFragment

        override val arguments: Bundle
            get() = AvatarEditFragmentArgs(avatar, isFromParentSettings).toBundle()
    }

    companion object {
        fun actionManageAvatarsFragmentToDogEditFragment(avatar: BaseDbAvatar?, isFromParentSettings: Boolean): NavDirections =
            ActionManageAvatarsFragmentToDogEditFragment(avatar, isFromParentSettings)
    }
}
