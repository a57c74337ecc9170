package com.eldalix.android.ttmonitor.ui.baby_station

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar

class BabyStationFragmentDirections private constructor() {
  /**
   * The "avatar" and "isFromParentSettings" keys must match the argument names in the navigation
   * graph; a new avatar (null) is edited from the baby station.
   */
  public data class ActionBabyStationFragmentToAvatarEditFragment(
    public val avatar: BaseDbAvatar? = null,
    public val isFromParentSettings: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_babyStationFragment_to_avatarEditFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putParcelable("avatar", this.avatar as Parcelable?)
        result.putBoolean("isFromParentSettings", this.isFromParentSettings)
        return result
      }
  }

  public companion object {
    public fun actionBabyStationFragmentToBSLullabyPlayerFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_babyStationFragment_to_BSLullabyPlayerFragment)

    public fun actionBabyStationFragmentToScheduleSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_babyStationFragment_to_scheduleSettingsFragment)

    public fun actionBabyStationFragmentToAvatarEditFragment(
      avatar: BaseDbAvatar? = null,
      isFromParentSettings: Boolean = false,
    ): NavDirections = ActionBabyStationFragmentToAvatarEditFragment(avatar, isFromParentSettings)
  }
}
