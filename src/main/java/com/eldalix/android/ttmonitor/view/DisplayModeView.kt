package com.eldalix.android.ttmonitor.view

import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode

/**
 * A view whose look follows the parent station's display mode (normal or video).
 */
interface DisplayModeView {
    fun setDisplayMode(displayMode: PSDisplayMode)
}
