package com.eldalix.android.ttmonitor.ui.settings.command

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog

class ProgressDismissRunnable(
  private val fragment: CommandEditFragment,
  private val dialog: AlertDialog,
  private val kind: Int,
) : Runnable {
  override fun run(): Unit {
    // Kind 0 dismisses the dialog and calls popBackStack() on the nav controller; any other kind dismisses it
    // and shows the error dialog.
    if (kind == 0) {
      if (!fragment.isAdded) return Unit
      dialog.dismiss()
      fragment.findNavController().popBackStack()
      return Unit
    }
    if (!fragment.isAdded) return Unit
    dialog.dismiss()
    CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
  }
}
