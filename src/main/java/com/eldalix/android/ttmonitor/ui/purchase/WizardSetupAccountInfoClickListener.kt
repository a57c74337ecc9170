/*
 * Sends a click on the wizard's account info screen to one of three destinations, picked by the
 * index fixed at construction; the wrapped fragment provides both the navigation call and its
 * parent chain.
 */
package com.eldalix.android.ttmonitor.ui.purchase

import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.purchases.RegistrationFlow
import com.eldalix.android.ttmonitor.extensions.navigate

class WizardSetupAccountInfoClickListener(
  private val wizardFragment: WizardSetupAccountInfoFragment,
  private val clickIndex: Int
) : View.OnClickListener {


  override fun onClick(view: View) {
    // clickIndex selects which button of the account info screen this listener serves
    when (clickIndex) {
      // If the fragment two levels up is absent or not a RegistrationFlow, the safe cast yields
      // null and the click does nothing.
      0 -> {
        (wizardFragment.parentFragment?.parentFragment as? RegistrationFlow)?.navigateToStartOrBack()
      }
      1 -> {
        wizardFragment.navigate(WizardSetupAccountInfoFragmentDirections.actionWizardSetupAccountInfoFragmentToWizardCreateFamilyAccountFragment(false), null)
      }
      else -> {
        // Any index other than 0 or 1, negatives included, ends up here.
        wizardFragment.navigate(ActionOnlyNavDirections(R.id.action_wizardSetupAccountInfoFragment_to_familyAccountExplainFragment), null)
      }
    }
  }
}
