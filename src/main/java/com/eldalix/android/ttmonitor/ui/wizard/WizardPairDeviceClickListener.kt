/*
 * Turns a click on the pairing page into accept (action 0) or reject (any other value), each
 * firing the fragment's matching callback and then ending pairing.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.view.View
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity

class WizardPairDeviceClickListener(
    private val fragment: WizardPairDeviceOnlyFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                fragment.mOnAccept.call()
                fragment.finishPairing(false, false)
            }

            else -> {
                // Only the reject path clears the shared pairing flag, and it does so before the
                // reject callback runs.
                BaseConnectedFragmentActivity.pairingInProgress = false
                fragment.mOnReject.call()
                fragment.finishPairing(false, false)
            }
        }
    }
}
