/*
 * Reports a command deletion's outcome to the user. After dismissing the fragment's dialog, a null
 * exception shows a success toast and any other exception shows an error dialog.
 */
package com.eldalix.android.ttmonitor.ui.settings.command

import android.widget.Toast
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback

class DeleteCommandCallback(
  private val fragment: ManageCommandsFragment,
) : ErrorCallback {
  public override fun onError(e: Exception?): Unit {
    // Check if result is to be presented.
    if (fragment.activity == null) return Unit
    if (!fragment.isAdded) return Unit
    fragment.dismissDialog()
    if (e == null) {
      Toast.makeText(
        fragment.requireContext(),
        fragment.getString(R.string.toast_command_deleted),
        Toast.LENGTH_LONG
      ).show()
    } else {
      CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
    }
  }
}
