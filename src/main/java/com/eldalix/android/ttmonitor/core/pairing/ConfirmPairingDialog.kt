package com.eldalix.android.ttmonitor.core.pairing

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog

/**
 * Asks the user to accept a pairing request from another device. The request stays pending
 * (shown again on the next resumed activity) until it is answered or pairing finishes.
 */
class ConfirmPairingDialog(private val activity: AppCompatActivity) {

    var dialog: AlertDialog? = null
    var currentRequest: Events.PairingRequest? = null

    fun show(request: Events.PairingRequest) {
        if (BaseConnectedFragmentActivity.declinePairingRequests) {
            request.onRejectedAction?.onDone()
            return
        }
        // The same request already on screen is not shown twice.
        if (currentRequest === request && dialog?.isShowing == true) return
        dialog?.dismiss()
        currentRequest = request
        BaseConnectedFragmentActivity.pendingPairingRequest = request
        val message = if (request.familyName.isNullOrEmpty()) request.deviceName
        else activity.getString(R.string.pairing_request_message_family, request.deviceName, request.familyName)
        dialog = CommonDialog.showDialog(
            activity,
            activity.getString(R.string.pairing_request_title),
            message,
            activity.getString(R.string.button_pair),
            activity.getString(R.string.button_reject),
            {
                request.onAcceptedAction?.onDone()
            },
            {
                BaseConnectedFragmentActivity.pendingPairingRequest = null
                BaseConnectedFragmentActivity.pairingInProgress = false
                currentRequest = null
                request.onRejectedAction?.onDone()
            },
            cancelable = false
        )
    }
}
