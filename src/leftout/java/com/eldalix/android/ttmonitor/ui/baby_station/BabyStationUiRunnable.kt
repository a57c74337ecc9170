/*
 * Runs a UI update picked by kind. Kind 0 treats the payload as a String and sets it as the status
 * text while the fragment is alive. Any other kind treats the payload as a View and calls
 * updateWindowForView on the activity's window, doing nothing if there is no activity. A payload
 * that does not match its kind throws ClassCastException.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.view.View
import com.eldalix.android.ttmonitor.extensions.updateWindowForView

class BabyStationUiRunnable(
    private val kind: Int,
    private val fragment: BabyStationFragment,
    private val payload: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val message = payload as String
                if (fragment.isAlive()) fragment.binding().statusText.text = message
            }
            else -> {
                val root = payload as View
                val window = fragment.activity?.window ?: return
                window.updateWindowForView(root)
            }
        }
    }
}
