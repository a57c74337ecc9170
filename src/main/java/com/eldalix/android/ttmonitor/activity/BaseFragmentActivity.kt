package com.eldalix.android.ttmonitor.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities.
 */
open class BaseFragmentActivity : AppCompatActivity() {

    /**
     * True once after the activity was (re)started with a reset request (the `reset` extra, see
     * [MainActivity.startFromActivity]): the start decision runs again from the home hub.
     */
    fun hasResetRequest(): Boolean {
        val reset = intent?.getBooleanExtra(EXTRA_RESET, false) ?: false
        if (reset) intent.removeExtra(EXTRA_RESET)
        return reset
    }

    companion object {
        const val EXTRA_RESET = "reset"
    }
}
