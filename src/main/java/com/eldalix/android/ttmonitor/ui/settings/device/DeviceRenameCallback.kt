package com.eldalix.android.ttmonitor.ui.settings.device

import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback

/**
 * Ends a rename started from the paired-devices screen: closes its progress dialog; an error is
 * shown. Written from its callers.
 */
class DeviceRenameCallback(private val fragment: PairedDevicesFragment) : ErrorCallback {
    override fun onError(e: Exception?) {
        fragment.progressDialog?.dismiss()
        fragment.progressDialog = null
        if (e != null) {
            CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
        }
    }
}
