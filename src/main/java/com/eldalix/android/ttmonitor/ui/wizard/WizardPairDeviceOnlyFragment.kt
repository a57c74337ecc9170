package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.view.ViewCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.ttm.backend.common.tasks.pairing.PairingConfirmation
import com.eldalix.ttm.backend.common.tasks.pairing.PairingSenderFailureCallback

/**
 * Asks whether to pair with the named device only (each device keeps its family). Pair calls the
 * sender's confirmation, Reject its failure callback; both close the dialog.
 */
class WizardPairDeviceOnlyFragment : AbstractPopupDialogFragment() {
    var deviceName: String = ""
    var confirmation: PairingConfirmation? = null
    var failureCallback: PairingSenderFailureCallback? = null

    val mOnAccept: PairingConfirmation
        get() = confirmation!!
    val mOnReject: PairingSenderFailureCallback
        get() = failureCallback!!

    override fun getTitle(): String = getString(R.string.wizard_pairing_confirmation_dialog_title)
    override fun getMessage(): String = getString(R.string.wizard_pairing_request_confirmation_devices_pairing, deviceName)
    override fun getPrimaryButtonText(): String = getString(R.string.button_pair)
    override fun getSecondaryButtonText(): String = getString(R.string.button_reject)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.requireViewById<Button>(view, R.id.dialogPrimaryButton).setOnClickListener(WizardPairDeviceClickListener(this, 0))
        ViewCompat.requireViewById<Button>(view, R.id.dialogSecondaryButton).setOnClickListener(WizardPairDeviceClickListener(this, 1))
    }

    fun finishPairing(allowStateLoss: Boolean, fromOnDismiss: Boolean) {
        if (allowStateLoss) dismissAllowingStateLoss() else dismiss()
    }
}
