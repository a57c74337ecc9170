/*
 * On every global layout pass, recomputes the preview fragment's expand mode and reapplies layout
 * and background only when that mode changed.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.ViewTreeObserver

class PipExpandModeListener(private val fragment: PSPipPreviewFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        var mode = fragment.computeExpandMode()
        if (mode != fragment.expandMode) {
            fragment.expandMode = mode
            fragment.applyExpandLayout()
            fragment.updateBackground()
        }
    }
}
