/*
 * Builds the navigation action from the command list to the command editor, passing an optional
 * command in the arguments bundle under "command".
 */
package com.eldalix.android.ttmonitor.ui.settings.command

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.database.model.DbCommand
import java.io.Serializable

class ManageCommandsFragmentDirections {
  public data class ActionManageCommandsFragmentToCommandEditFragment(
    public val command: DbCommand? = null
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_manageCommandsFragment_to_commandEditFragment
  
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is checked before Serializable. If DbCommand is neither, the bundle comes
        // back with no "command" entry. A null command is stored as a null value.
        if (Parcelable::class.java.isAssignableFrom(DbCommand::class.java)) {
          result.putParcelable("command", this.command as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(DbCommand::class.java)) {
          result.putSerializable("command", this.command as Serializable?)
        }
        return result
      }
  }

  public companion object {
    public fun actionManageCommandsFragmentToCommandEditFragment(command: DbCommand? = null): NavDirections =
        ActionManageCommandsFragmentToCommandEditFragment(command)
  }
}
