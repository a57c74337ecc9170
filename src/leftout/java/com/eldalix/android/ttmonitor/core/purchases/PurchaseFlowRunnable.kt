/*
 * Runs one of two steps of a PurchaseFlow, chosen by kind. Kind 0 cancels the flow through
 * finishWithCancel. Any other kind navigates the flow's NavController along the action from the
 * create-family-account screen to the congratulations screen. That action only resolves while that
 * screen is the current destination.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.eldalix.android.ttmonitor.ui.wizard.WizardCreateFamilyAccountFragmentDirections

class PurchaseFlowRunnable(
    private val flow: PurchaseFlow,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                flow.finishWithCancel()
            }
            else -> {
                flow.navController.navigate(
                    WizardCreateFamilyAccountFragmentDirections
                        .actionWizardCreateFamilyAccountFragmentToWizardCreateFamilyCongratulationsFragment()
                )
            }
        }
    }
}
