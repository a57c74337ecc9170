package com.eldalix.android.ttmonitor.helpers

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings

/**
 * Hears changes of the system settings (the media volume among them) on the main thread and
 * tells [callback].
 */
class SettingsContentObserver : ContentObserver(Handler(Looper.getMainLooper())) {

    var callback: (() -> Unit)? = null

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        callback?.invoke()
    }

    companion object {
        /** The system settings, where the volume levels are kept. */
        @JvmStatic
        val contentUri: Uri = Settings.System.CONTENT_URI
    }
}
