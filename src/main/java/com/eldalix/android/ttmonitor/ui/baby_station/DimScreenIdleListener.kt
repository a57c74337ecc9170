/*
 * On each idle tick, shows the remaining time as a countdown, but only while the fragment is alive
 * and its state is DIM_WILL_START.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.ttm.backend.common.utils.IdleTimer
import kotlin.math.roundToInt

class DimScreenIdleListener(
    private val fragment: DimScreenFragment,
) : IdleTimer.Listener {
    override fun onTick(millisLeft: Long) {
        if (!fragment.isAlive() || fragment.dimState != DimScreenFragment.DimState.DIM_WILL_START) return
        // A whole Long value passes through unchanged, so 1500 becomes 1500. Values above
        // Int.MAX_VALUE are clamped to Int.MAX_VALUE.
        val roundedTimeLeft = millisLeft.toDouble().roundToInt()
        fragment.showCountdown(roundedTimeLeft)
    }
}
