package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation

/**
 * Night mode on the parent station: each connected session's night mode starts (the baby
 * station's events come in as a list, its sound only on demand) or stops.
 */
fun ParentStation.setNightMode(enabled: Boolean) {
    sessions.forEach { session ->
        if (enabled) session.nightMode.start() else session.nightMode.stop()
    }
}
