/*
 * Holds the two navigation actions out of the welcome screen. One goes to the nearby-devices
 * screen with no arguments, and one goes to manual pairing carrying isPairingOnly, which defaults
 * to false.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R

class WizardWelcomeFragmentDirections private constructor() {
  public data class ActionWizardWelcomeFragmentToWizardManualParingFragment(
    public val isPairingOnly: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_wizardWelcomeFragment_to_wizardManualParingFragment

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on each read, with isPairingOnly stored under a key of the same
        // name.
        val result = Bundle()
        result.putBoolean("isPairingOnly", this.isPairingOnly)
        return result
      }
  }

  /**
   * Callers get these actions through the companion's factories, because the outer class's
   * constructor is private.
   */
  public companion object {
    public fun actionWizardWelcomeFragmentToWizardNearbyDevicesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_wizardWelcomeFragment_to_wizardNearbyDevicesFragment)

    public
        fun actionWizardWelcomeFragmentToWizardManualParingFragment(isPairingOnly: Boolean = false):
        NavDirections =
        ActionWizardWelcomeFragmentToWizardManualParingFragment(isPairingOnly)
  }
}
