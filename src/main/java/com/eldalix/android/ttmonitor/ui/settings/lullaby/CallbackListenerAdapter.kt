/*
 * Adapts a Boolean callback to LullabyEditorListener, passing each onCanSaveChanged value straight
 * through to it.
 */
package com.eldalix.android.ttmonitor.ui.settings.lullaby

import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabyEditorListener

class CallbackListenerAdapter(private val callback: (Boolean)->Unit) : LullabyEditorListener {
    override fun onCanSaveChanged(success: Boolean) {
        callback(success)
    }
}
