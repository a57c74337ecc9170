package com.eldalix.android.ttmonitor.ui.settings.command

import androidx.lifecycle.ViewModel
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.monitors.database.model.DbCommand
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandEditor
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandSaveAudioCallback

/**
 * Holds the editor of the command being recorded or edited, across the editor screen's
 * recreation; released with the screen.
 */
class CommandEditViewModel : ViewModel() {

    var editor: CommandEditor? = null

    /** A new command when none is given, else the given one with its stored sound. */
    fun initEditor(command: DbCommand?) {
        if (editor == null) {
            editor = if (command == null) CommandEditor() else CommandEditor(command)
        }
    }

    /**
     * Uploads the sound (when it is new), then creates or updates the command in the cloud and
     * stores it; the result comes on the main thread.
     */
    fun save(onResult: (Boolean) -> Unit) {
        val editor = editor!!
        editor.saveToServer(CommandSaveAudioCallback(editor, object : CommandEditor.EditCommandCallback {
            override fun onSuccess(command: DbCommand) {
                PlatformThreading.runOnMainThread { onResult(true) }
            }

            override fun onError(error: Exception) {
                PlatformThreading.runOnMainThread { onResult(false) }
            }
        }))
    }

    override fun onCleared() {
        editor?.release()
        editor = null
    }
}
