package com.eldalix.android.ttmonitor.ui.settings.command

import com.eldalix.ttm.backend.monitors.tasks.commands.CommandEditorListener

/**
 * Forwards the result of editing to the given callback.
 */
class EditorResultListener(
  private val callback: (Boolean) -> Unit,
) : CommandEditorListener {
  /**
   * The success flag reaches the callback unchanged; failure gets no other handling here.
   */
  override fun onCanSaveChanged(success: Boolean): Unit {
    callback(success)
  }
}
