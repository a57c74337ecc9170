/*
 * Ends a removal attempt. Both outcomes dismiss and clear the fragment's shared progress dialog;
 * after that, an error shows a dialog and a success returns to the main screen.
 */
package com.eldalix.android.ttmonitor.ui.settings.device

import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.tasks.pairing.RemoveDeviceCallback
import com.eldalix.ttm.backend.common.tasks.pairing.RemoveDeviceError

class RemoveDeviceResultCallback(private val fragment: PairedDevicesFragment) :
    RemoveDeviceCallback {

    override fun onError(error: RemoveDeviceError) {
        fragment.progressDialog?.dismiss()
        fragment.progressDialog = null

        // A wrong password gets its own title and message; every other error shows the generic
        // error dialog.
        when (error) {
            RemoveDeviceError.INCORRECT_PASSWORD -> {
                CommonDialog.PredefinedDialogs.showErrorDialog(
                    fragment.requireActivity(),
                    fragment.getString(R.string.dialog_incorrect_password_title),
                    fragment.getString(R.string.dialog_incorrect_password_message)
                )
            }
            else -> CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
        }
    }

    override fun onResult(success: Boolean) {
        fragment.progressDialog?.dismiss()
        fragment.progressDialog = null

        // A false result only closes the progress dialog. A true result pops the back stack to
        // mainFragment, and the false argument keeps that destination itself on the stack.
        if (success) {
            fragment.findNavController().popBackStack(R.id.mainFragment, false)
        }
    }
}
