package com.eldalix.android.ttmonitor.ui.select_device

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R

/** The restore screen's actions in nav_graph_parent (written like the other Directions classes). */
class RestoreConnectionFragmentDirections private constructor() {
  public data class ActionRestoringConnectionFragmentToPSSelectDeviceFragment(
    public val isMonitoringJustFinished: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_restoringConnectionFragment_to_PSSelectDeviceFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isMonitoringJustFinished", this.isMonitoringJustFinished)
        return result
      }
  }

  public companion object {
    public fun actionRestoringConnectionFragmentToParentStationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_restoringConnectionFragment_to_parentStationFragment)

    public fun actionRestoringConnectionFragmentToPSSelectDeviceFragment(isMonitoringJustFinished: Boolean = false):
        NavDirections = ActionRestoringConnectionFragmentToPSSelectDeviceFragment(isMonitoringJustFinished)
  }
}
