/*
 * Shows a pairing-code lookup error on the UI thread: the progress dialog is dismissed and cleared
 * first, then PairingErrorDialog opens with the info's name when pairing info came with the error.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import com.eldalix.ttm.backend.common.tasks.pairing.GetPairingCodeInfoError
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo

class PairingErrorRunnable(
    private val fragment: WizardHotelPairingFragment,
    private val error: GetPairingCodeInfoError,
    private val info: PairingCodeInfo?
) : Runnable {
    override fun run() {
        fragment.progressDialog?.dismiss()
        fragment.progressDialog = null

        PairingErrorDialog.show(fragment.requireActivity(), error, info?.name, null)
    }
}
