/*
 * Clears cameraStarting even when the fragment is dead, so the flag never stays set. The screen is
 * refreshed only while the fragment is alive.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback

class BabyStationStopCallback(
    private val fragment: BabyStationFragment,
) : SimpleCallback {
    override fun onDone() {
        fragment.cameraStarting = false
        if (fragment.isAlive()) fragment.refreshScreen()
    }
}
