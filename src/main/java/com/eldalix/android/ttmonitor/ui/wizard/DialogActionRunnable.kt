/*
 * Runs one of several small UI updates on a wizard fragment, chosen by mode, and is posted to the
 * UI thread by the wizard callbacks. The fragment passed in must be the type that mode expects: 0
 * a WizardHotelPairingFragment, 1 a WizardCreateFamilyAccountFragment, 2 a
 * WizardLoginWithFamilyAccountFragment, 3 a WizardMainFragment, and any other value a
 * WizardNearbyDevicesFragment. A mismatch fails with ClassCastException when run executes.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.extensions.hideKeyboard
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import android.view.View

// mode selects which wizard fragment the fragment is and which UI action runs on it
class DialogActionRunnable(
    private val fragment: BaseDialogFragment,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val fragment = fragment as WizardHotelPairingFragment
                // Dismisses the pairing progress dialog and drops the reference, so later null
                // checks see no dialog; HotelPairingCallback posts this mode once pairing info
                // arrives.
                fragment.progressDialog?.dismiss()
                fragment.progressDialog = null
            }
            1 -> {
                val fragment = fragment as WizardCreateFamilyAccountFragment
                fragment.binding.firstNameLayout.error = null
                fragment.binding.lastNameLayout.error = null
                fragment.binding.emailLayout.error = null
            }
            2 -> {
                val fragment = fragment as WizardLoginWithFamilyAccountFragment
                // Field errors are cleared only when the fragment is resumed.
                if (fragment.isResumed) {
                    fragment.binding.emailLayout.error = null
                    fragment.binding.passwordLayout.error = null
                }
            }
            3 -> {
                val fragment = this.fragment as WizardMainFragment
                // PairingRequestCallback mode 0 posts this on a pairing request error: the
                // confirm-pairing screen is popped if needed, then the navigation back stack.
                fragment.getConfirmPairingFragment()?.popBackIfNeeded()
                fragment.findNavController().popBackStack()
                fragment.hideKeyboard()
            }
            else -> {
                val fragment = this.fragment as WizardNearbyDevicesFragment
                // Guarded by isAdded because this posted task can run after the fragment is
                // detached; quick scan is hidden and disabled while the nearby-scanning view is
                // shown and enabled.
                if (fragment.isAdded) {
                    fragment.binding.quickScan.apply {
                        isEnabled = false
                        visibility = View.INVISIBLE
                    }
                    fragment.binding.scanningNearby.apply {
                        isEnabled = true
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
