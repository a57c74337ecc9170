/*
 * Maps the offline-mode manager's reconnect callbacks onto app actions. A successful reconnect,
 * like the restore signal, posts a sticky restore event for the UI. A failed server connect and a
 * missing network both force the app session to disconnect and notify its connection listeners.
 */
package com.eldalix.android.ttmonitor

import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationOfflineModeManager

class ParentStationReconnectListener : ParentStationOfflineModeManager.ReconnectAfterOfflineListener {

    override fun onCanRestoreMonitoring() {
        BusProvider.bus.postSticky(Events.OfflineModeCanRestoreMonitoring())
    }

    override fun onReconnectCancelled() {}

    override fun onServerConnectFailed(
        callback: ParentStationOfflineModeManager.ReconnectAfterOfflineListener.ServerConnectFailedCallback
    ) {
        AppSession.getInstance().run {
            AppSession.logger.warning("Force disconnect!")
            disconnect()
            // Listeners are told only after the disconnect has been started.
            connectionStateListeners.dispatch { it.onForceDisconnect() }
        }
    }

    override fun onReconnecting() {}

    override fun onReconnected() {
        onCanRestoreMonitoring()
    }

    override fun noNetwork(callback: ParentStationOfflineModeManager.ReconnectAfterOfflineListener.ServerConnectFailedCallback) {
        onServerConnectFailed(callback)
    }
}
