/*
 * Forwards baby station state changes to the app event bus, but only the change into active
 * running monitoring; every other state is dropped here.
 */
package com.eldalix.android.ttmonitor

import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationMonitoringState
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationStateListener

class BabyStationStateForwarder : BabyStationStateListener {
    override fun onStateChanged(state: BabyStationMonitoringState) {
        if (state == BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING)
            // Posted without stickiness, so only subscribers registered at that moment receive it.
            BusProvider.bus.post(Events.OnBabyStationConnectionStateChanged(state))
    }
}
