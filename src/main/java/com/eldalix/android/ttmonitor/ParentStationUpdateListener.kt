/*
 * Keeps the foreground notification in step with the parent station. Errors, recent activity,
 * monitor state changes and avatar changes each rebuild it, and errors are also posted to the bus.
 * Motion detector problems are ignored.
 */
package com.eldalix.android.ttmonitor

import com.eldalix.android.ttmonitor.core.listeners.ParentStationUpdateAdapter
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

class ParentStationUpdateListener : ParentStationUpdateAdapter() {

    private fun updateNotification() {
        // Skipped when the foreground service is not running, so no notification is posted outside
        // it.
        if (BaseMonitorService.foregroundActive) {
            MyApp.myNotificationManager().run {
                buildForegroundNotification(false)?.run {
                    // Id 1 replaces the notification already shown under that id rather than
                    // adding another. A null build leaves the shown notification as it is.
                    notificationManager.notify(
                        1,
                        this
                    )
                }
            }
        }
    }

    override fun onError(error: ParentStationError?) {
        BusProvider.bus.post(Events.ErrorOnParentStation(error))
        updateNotification()
    }

    override fun onRecentActivity(time: Long?, type: RecentActivityProcessor.RecentActivityType) {
        updateNotification()
    }

    override fun onMonitorStateChanged(monitorState: MonitorState) {
        updateNotification()
    }

    override fun onMotionDetectorProblem(problem: ParentStationStateProxy.MotionDetectorProblem) {}

    override fun onAvatarChanged(avatar: StationAvatar?) {
        updateNotification()
    }
}
