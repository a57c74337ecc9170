package com.eldalix.android.ttmonitor.ui.debug_console

import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings

/**
 * Opens the debug console on a touch with at least four pointers, but only while the
 * "consoleEnabled" debug setting is on.
 */
object DebugConsoleTouchEventHandler {

    private val debugSettings: DebugSettings = DebugSettings.getInstance()

    /**
     * Handle multi touch to show app debug console.
     * If event is handled, return true.
     */
    @JvmStatic
    fun handleMultiTouch(activity: AppCompatActivity, ev: MotionEvent?): Boolean {
        // A null event counts as zero pointers and is not handled.
        if ((ev?.pointerCount ?: 0) >= 4 && debugSettings.getBoolean("consoleEnabled")) {
            // launch console popup
            if (activity.getSupportFragmentManager().findFragmentByTag(DebugConsoleFragment.TAG) == null) {
                DebugConsoleFragment().show(activity.getSupportFragmentManager(), DebugConsoleFragment.TAG)
                // execute pending transactions, so updated fragment is ready immediately
                activity.getSupportFragmentManager().executePendingTransactions()
            }
            // Returns true even when a console is already open, so the gesture is consumed either
            // way.
            return true
        }
        return false
    }
}
