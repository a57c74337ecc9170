package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.MotionEvent
import android.view.View

class NightModeTouchListener(private val fragment: PSNightModeFragment) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Reset before dispatching; if the view's own handling sets touched, no extra click is
        // sent.
        fragment.touched = false
        val b = v.onTouchEvent(event)
        // Action 1 is MotionEvent.ACTION_UP.
        return if (event.action == 1 && !fragment.touched) {
            v.performClick()
        } else {
            b
        }
    }
}
