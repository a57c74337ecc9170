package com.eldalix.android.ttmonitor.ui.settings.avatar

import android.os.Bundle
import androidx.navigation.NavArgs
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar

/**
 * The avatar editor's arguments: the avatar to edit (none: a new one), whether it was opened from
 * a parent station's settings, whether its creation is logged.
 */
data class AvatarEditFragmentArgs(
    val avatar: BaseDbAvatar? = null,
    val isFromParentSettings: Boolean = false,
    val logAnalytics: Boolean = true
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putParcelable("avatar", avatar)
        putBoolean("isFromParentSettings", isFromParentSettings)
        putBoolean("logAnalytics", logAnalytics)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AvatarEditFragmentArgs {
            bundle.classLoader = AvatarEditFragmentArgs::class.java.classLoader
            return AvatarEditFragmentArgs(
                bundle.getParcelable("avatar"),
                bundle.getBoolean("isFromParentSettings", false),
                bundle.getBoolean("logAnalytics", true)
            )
        }
    }
}
