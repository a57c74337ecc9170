/*
 * Builds the navigation directions from the avatar dialog to the avatar editor. It packs an
 * optional avatar and a parent-settings flag into the Bundle that the editor receives.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station.dialogs

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar
import java.io.Serializable

/**
 * The private constructor leaves the companion factory as the only way to get these directions.
 */
class SelectAvatarDialogFragmentDirections private constructor() {
  private data class ActionSelectDogDialogFragmentToAvatarEditFragment(
    public val avatar: BaseDbAvatar? = null,
    public val isFromParentSettings: Boolean = false
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_selectDogDialogFragment_to_avatarEditFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The type is checked at run time. The avatar goes in as a Parcelable if BaseDbAvatar
        // supports that, otherwise as a Serializable, and it is left out if neither applies. A
        // null avatar is stored under the key as null, so navigateToAvatarEdit produces
        // avatar=null and isFromParentSettings=true.
        if (Parcelable::class.java.isAssignableFrom(BaseDbAvatar::class.java)) {
          result.putParcelable("avatar", this.avatar as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(BaseDbAvatar::class.java)) {
          result.putSerializable("avatar", this.avatar as Serializable?)
        }
        result.putBoolean("isFromParentSettings", this.isFromParentSettings)
        return result
      }
  }

  public companion object {
    public fun actionSelectDogDialogFragmentToAvatarEditFragment(avatar: BaseDbAvatar?,
        isFromParentSettings: Boolean = false): NavDirections =
        ActionSelectDogDialogFragmentToAvatarEditFragment(avatar, isFromParentSettings)
  }
}
