package com.eldalix.android.ttmonitor.core.listeners

import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

/**
 * No-op implementations of every UpdateListener callback, so subclasses override only the events
 * they need. Nullable arguments are passed through unchecked.
 */
abstract class ParentStationUpdateAdapter : ParentStationStateProxy.UpdateListener {
    override fun onAvatarChanged(avatar: StationAvatar?) {
    }

    override fun onActivity(deltaTimeMs: Long?, activityType: RecentActivityProcessor.RecentActivityType) {
        onRecentActivity(deltaTimeMs, activityType)
    }

    /** The recent activity under the name the app's listeners override. */
    open fun onRecentActivity(time: Long?, type: RecentActivityProcessor.RecentActivityType) {
    }

    override fun onElapsedTime(ms: Long) {
    }

    override fun onLevelChanged(level: Double) {
    }

    override fun onDeviceChanged(device: StationDevice) {
    }

    override fun onBatteryStatus(batteryStatus: BatteryStatus) {
    }

    override fun onError(error: ParentStationError?) {
    }

    override fun onRefresh() {
    }

    override fun onMonitorState(monitorState: MonitorState) {
        onMonitorStateChanged(monitorState)
    }

    /** The monitor state under the name the app's listeners override. */
    open fun onMonitorStateChanged(monitorState: MonitorState) {
    }

    override fun onMotionDetectorProblem(problem: ParentStationStateProxy.MotionDetectorProblem) {
    }

}
