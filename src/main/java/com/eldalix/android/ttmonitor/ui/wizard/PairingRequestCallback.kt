/*
 * Forwards the result of a device pairing request to the UI thread for WizardMainFragment. Mode 0
 * posts DialogActionRunnable mode 3 only on error. Other modes post WizardResultRunnable with the
 * error as target and the fragment as payload; it does the same back navigation on error and
 * nothing on success.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError
import com.eldalix.ttm.backend.common.tasks.cloudaccount.SendPairingRequestCallback

class PairingRequestCallback(
    private val fragment: WizardMainFragment,
    private val mode: Int
) : SendPairingRequestCallback {

    override fun onResult(error: RequestDevicePairingError?) {
        when (mode) {
            0 -> {
                error?.let {
                    fragment.activity?.runOnUiThread(DialogActionRunnable(fragment, 3))
                }
            }
            else -> fragment.activity?.runOnUiThread(WizardResultRunnable(error, 2, fragment))
        }
    }
}
