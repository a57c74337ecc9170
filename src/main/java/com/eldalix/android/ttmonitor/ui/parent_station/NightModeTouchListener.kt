/*
 * Lets the view process each touch first; on ACTION_UP, when nothing set fragment.touched during
 * that handling, it performs a click and returns that result.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.MotionEvent
import android.view.View

class NightModeTouchListener(private val fragment: PSNightModeFragment) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        fragment.touched = false
        val handled = v.onTouchEvent(event)
        return if (event.action == MotionEvent.ACTION_UP && !fragment.touched) {
            v.performClick()
        } else {
            handled
        }
    }
}
