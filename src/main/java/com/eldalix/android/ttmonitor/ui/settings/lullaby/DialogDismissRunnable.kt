/*
 * Runnable that dismisses a progress dialog, then either pops the owning fragment off its
 * navigation back stack or, when navigateBackOnSuccess is false, shows the predefined error
 * dialog.
 */
package com.eldalix.android.ttmonitor.ui.settings.lullaby

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog

class DialogDismissRunnable(
    private val progressDialog: AlertDialog,
    private val navigateBackOnSuccess: Boolean,
    private val ownerFragment: RecordLullabyFragment
) : Runnable {

    override fun run() {
        // Dismissed before either branch runs, so the progress dialog closes whether the outcome
        // is an error or a return.
        progressDialog.dismiss()
        if (!navigateBackOnSuccess) {
            CommonDialog.PredefinedDialogs.showErrorDialog(ownerFragment.requireActivity())
        } else {
            ownerFragment.findNavController().popBackStack()
        }
    }
}
