package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R

class WizardSetupAccountInfoFragmentDirections private constructor() {
  /**
   * The "isRegistrationOnly" key must match the argument name in the registration graph.
   */
  public data class ActionWizardSetupAccountInfoFragmentToWizardCreateFamilyAccountFragment(
    public val isRegistrationOnly: Boolean = true,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_wizardSetupAccountInfoFragment_to_wizardCreateFamilyAccountFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isRegistrationOnly", this.isRegistrationOnly)
        return result
      }
  }

  public companion object {
    public fun actionWizardSetupAccountInfoFragmentToWizardCreateFamilyAccountFragment(isRegistrationOnly: Boolean = true):
        NavDirections = ActionWizardSetupAccountInfoFragmentToWizardCreateFamilyAccountFragment(isRegistrationOnly)
  }
}
