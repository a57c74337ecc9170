/*
 * Supplies the parent graph's navigation actions: the public factory yields the device-selection
 * action flagged as arriving right after monitoring, and a private premium-checklist action
 * carries a banner name. Each action pairs a fixed destination id with a Bundle rebuilt on every
 * read and compares by its argument values.
 */
package com.eldalix.android.ttmonitor

import android.os.Bundle
import androidx.navigation.NavDirections

public class NavGraphParentDirections private constructor() {
  public companion object {
    /**
     * Always sets the flag to true; the false default of ActionGlobalPSSelectDeviceFragment
     * applies only when it is built without an argument.
     */
    public fun forMonitoringJustFinished(): NavDirections =
        ActionGlobalPSSelectDeviceFragment(isMonitoringJustFinished = true)
  }

  private class ActionGlobalFeatureChecklistPremiumFragment(
    public val premiumBanner: String = "main"
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_featureChecklistPremiumFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("premiumBanner", this.premiumBanner)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalFeatureChecklistPremiumFragment

      if (this.premiumBanner != other.premiumBanner) return false

      return true
    }

    public override fun hashCode(): Int {
      var result = premiumBanner.hashCode()
      return result
    }

    public override fun toString(): String =
            "ActionGlobalFeatureChecklistPremiumFragment(premiumBanner=${premiumBanner})"
  }

  private class ActionGlobalPSSelectDeviceFragment(
    public val isMonitoringJustFinished: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_PSSelectDeviceFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The receiving screen looks the flag up under exactly this key, so the key must stay in
        // step with the destination's argument name.
        result.putBoolean("isMonitoringJustFinished", this.isMonitoringJustFinished)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalPSSelectDeviceFragment

      if (this.isMonitoringJustFinished != other.isMonitoringJustFinished) return false

      return true
    }

    public override fun hashCode(): Int {
      // The hash is 1 for true and 0 for false, in step with equals, which checks only this flag.
      var result = if (isMonitoringJustFinished) 1 else 0
      return result
    }

    public override fun toString(): String =
            "ActionGlobalPSSelectDeviceFragment(isMonitoringJustFinished=${isMonitoringJustFinished})"
  }
}
