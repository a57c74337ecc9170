/*
 * Forwards the maximum display time, which may be null, and the recent activity type to the
 * fragment's status view for display.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

suspend fun updatedLastActivity(
    fragment: PSPreviewVideoFragment,
    maxDisplayTime: Long?,
    updatedAt: RecentActivityProcessor.RecentActivityType
) {
    fragment.binding.statusView.setLastActivity(maxDisplayTime, updatedAt)
}
