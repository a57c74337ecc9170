package com.eldalix.android.ttmonitor.ui.settings.command

import android.view.View
import androidx.navigation.fragment.findNavController

class ManageCommandsClickListener(
  private val fragment: ManageCommandsFragment,
  private val kind: Int,
) : View.OnClickListener {
  override fun onClick(view: View): Unit {
    // Kinds 0 and 1 both open the add-command screen; any other kind calls popBackStack() on the nav
    // controller.
    if (kind == 0) {
      fragment.showAddNewCommand()
      return Unit
    }
    if (kind == 1) {
      fragment.showAddNewCommand()
      return Unit
    }
    fragment.findNavController().popBackStack()
  }
}
