/*
 * Gives every ParentStationStateProxy.UpdateListener callback an empty body, so a subclass
 * overrides only the events it cares about. The recent activity, station device and state error
 * callbacks forward to open methods with shorter names, and those are the ones meant for
 * overriding. A subclass that overrides one of the original names as well cuts off that forwarding
 * unless it calls super.
 */
package com.eldalix.android.ttmonitor.core.listeners

import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

abstract class ParentStationUpdateAdapter : ParentStationStateProxy.UpdateListener {
    override fun onAvatarChanged(avatar: StationAvatar?) {
    }

    override fun onRecentActivityUpdated(deltaTimeMs: Long?, activityType: RecentActivityProcessor.RecentActivityType) {
        // deltaTimeMs is passed on unchanged as time, null included.
        onRecentActivity(deltaTimeMs, activityType)
    }

    /** The recent activity under the name the app's listeners override. */
    open fun onRecentActivity(time: Long?, type: RecentActivityProcessor.RecentActivityType) {
    }

    override fun onElapsedTime(ms: Long) {
    }

    override fun onVolumeChanged(level: Double) {
    }

    override fun onStationDeviceChanged(device: StationDevice) {
        onDeviceChanged(device)
    }

    /** The station device under the name the app's listeners override. */
    open fun onDeviceChanged(device: StationDevice) {
    }

    override fun onBatteryStatusChanged(batteryStatus: BatteryStatus) {
    }

    override fun onStateErrorChanged(error: ParentStationError?) {
        // A null error is passed on as is, so onError must accept null.
        onError(error)
    }

    /** The error under the name the app's listeners override. */
    open fun onError(error: ParentStationError?) {
    }

    override fun onUpdateFinished() {
    }

    override fun onRefresh() {
    }

    override fun onMonitorStateChanged(monitorState: MonitorState) {
    }

    override fun onMotionDetectorProblem(problem: ParentStationStateProxy.MotionDetectorProblem) {
    }

}
