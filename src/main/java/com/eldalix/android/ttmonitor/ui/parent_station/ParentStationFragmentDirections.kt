/*
 * Typed navigation actions out of the parent station screen. Each carries one
 * isMonitoringJustFinished flag in its argument Bundle. The private constructor leaves the
 * companion factories as the way to create them.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R

class ParentStationFragmentDirections private constructor() {
  /**
   * The flag defaults to false. As a data class, two instances with the same flag are equal.
   */
  public data class ActionParentStationFragmentAddStation(
    public val isMonitoringJustFinished: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_parentStationFragment_addStation

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on every read, so changes made to a returned Bundle are not kept.
        val result = Bundle()
        result.putBoolean("isMonitoringJustFinished", this.isMonitoringJustFinished)
        return result
      }
  }

  /**
   * Unlike the add-station action, this one defaults the flag to true.
   */
  public data class ActionParentStationFragmentToPSSelectDeviceFragment(
    public val isMonitoringJustFinished: Boolean = true
  ) : NavDirections {
    public override val actionId: Int = R.id.action_parentStationFragment_to_PSSelectDeviceFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isMonitoringJustFinished", this.isMonitoringJustFinished)
        return result
      }
  }

  public companion object {
    public fun actionParentStationFragmentAddStation(isMonitoringJustFinished: Boolean = false):
        NavDirections = ActionParentStationFragmentAddStation(isMonitoringJustFinished)

    /**
     * This factory takes no argument, so the flag it sends is always true.
     */
    public fun actionParentStationFragmentToPSSelectDeviceFragment(): NavDirections =
        ActionParentStationFragmentToPSSelectDeviceFragment()
  }
}
