package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R

class WizardNearbyDevicesFragmentDirections private constructor() {
  /**
   * The "isPairingOnly" key must match the argument name in the navigation graph.
   */
  public data class ActionWizardNearbyDevicesFragmentToWizardManualParingFragment(
    public val isPairingOnly: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_wizardNearbyDevicesFragment_to_wizardManualParingFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isPairingOnly", this.isPairingOnly)
        return result
      }
  }
}
