package com.eldalix.android.ttmonitor.ui.wizard

import android.app.Activity
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.tasks.pairing.GetPairingCodeInfoError

/**
 * Tells why a pairing code led to no pairing: no device has it, it expired, the devices are
 * already paired, or the lookup failed. Written from its callers.
 */
object PairingErrorDialog {
    @JvmStatic
    fun show(activity: Activity, error: GetPairingCodeInfoError, deviceName: String?, onDismiss: (() -> Unit)?) {
        val message = when (error) {
            GetPairingCodeInfoError.codeNotFound -> activity.getString(R.string.pairing_error_code_not_found)
            GetPairingCodeInfoError.codeExpired -> activity.getString(R.string.pairing_error_code_expired)
            GetPairingCodeInfoError.alreadyPaired -> activity.getString(R.string.pairing_error_already_paired, deviceName.orEmpty())
            GetPairingCodeInfoError.failed -> activity.getString(R.string.pairing_error_failed)
        }
        CommonDialog.showDialog(
            activity,
            activity.getString(R.string.pairing_failed_error_title),
            message,
            activity.getString(R.string.button_ok),
            null,
            { onDismiss?.invoke() },
            null,
            R.drawable.ic_dialog_wrong_circled
        )
    }
}
