package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R

class WizardCreateFamilyAccountFragmentDirections private constructor() {
  /**
   * The keys must match the argument names of wizardLoginWithFamilyAccountFragment in the
   * registration graph.
   */
  public data class ActionWizardCreateFamilyAccountFragmentToWizardLoginWithFamilyAccountFragment(
    public val existingEmail: String? = null,
    public val isLoginOnly: Boolean = true,
    public val isRegistrationOnly: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_wizardCreateFamilyAccountFragment_to_wizardLoginWithFamilyAccountFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("existingEmail", this.existingEmail)
        result.putBoolean("isLoginOnly", this.isLoginOnly)
        result.putBoolean("isRegistrationOnly", this.isRegistrationOnly)
        return result
      }
  }
}
