package com.eldalix.android.ttmonitor.view

import android.os.SystemClock
import android.view.View

/** A click listener that takes one click and ignores the clicks that follow within half a second. */
class OnSingleClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < MIN_INTERVAL_MILLIS) return
        lastClick = now
        action(view)
    }

    companion object {
        const val MIN_INTERVAL_MILLIS = 500L
    }
}
