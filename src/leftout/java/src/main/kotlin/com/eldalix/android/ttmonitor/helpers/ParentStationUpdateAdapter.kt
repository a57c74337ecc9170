package com.eldalix.android.ttmonitor.helpers

import com.eldalix.ttm.backend.app.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationStateProxy

/**
 * No-op implementations of every UpdateListener callback, so subclasses override only the events
 * they need. Nullable arguments are passed through unchecked.
 */
abstract class ParentStationUpdateAdapter : ParentStationStateProxy.UpdateListener {
    override fun onSessionId(sessionId: Long?) {
    }

    override fun onLevel(level: Double) {
    }

    override fun onTimestamp(timestamp: Long) {
    }

    override fun onVoiceState(state: VoiceState?) {
    }

    override fun onBatteryStatus(batteryStatus: BatteryStatus) {
    }

    override fun onAvatar(avatar: StationAvatar?) {
    }

    override fun onError(error: ParentStationError?) {
    }

    override fun onRefresh() {
    }

    override fun onLastSeen(lastSeen: Long?) {
    }

}
