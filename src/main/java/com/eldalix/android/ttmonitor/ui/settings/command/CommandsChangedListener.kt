/*
 * Relays the commands manager's change notice to the fragment, which then refreshes its list.
 */
package com.eldalix.android.ttmonitor.ui.settings.command

import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsManagerListener

class CommandsChangedListener(
  private val fragment: ManageCommandsFragment,
) : CommandsManagerListener {
  override fun onCommandsChanged(): Unit {
    fragment.updateList()
  }
}
