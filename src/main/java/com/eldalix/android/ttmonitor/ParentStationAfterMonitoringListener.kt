/*
 * Listens to one parent-to-baby session and acts on only two of its callbacks. When monitoring
 * stops, it reports the reason to the UI through a sticky bus event and detaches the session. When
 * going to the background fails, it posts a notification on the monitoring channel. Every other
 * callback is empty.
 */
package com.eldalix.android.ttmonitor

import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.notification.MyNotificationManager
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ConnectedParentStationListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStopReason
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession

class ParentStationAfterMonitoringListener(private val session: ParentToBabySession) :
    ConnectedParentStationListener {

    override fun onStopped(reason: ParentStationStopReason) {
        val state = AppFocus.getInstance().state
        // The stop is only reported to the UI while the app is not in the background
        if (state != AppFocus.State.BACKGROUND)
            // Sticky, so a screen that subscribes later still receives the stop reason.
            BusProvider.bus.postSticky(Events.MonitoringStoppedEvent.StoppedForReason(session, reason))
        // Runs in every focus state, so the session is detached even when the UI is not told.
        Stations.ParentStation.disconnectSessions(ImmutableList.of(session))
    }

    override fun onConnected() {}
    override fun onDisconnected() {}
    override fun onGoToBackground(goToBackground: Boolean) {}
    override fun onReconnected() {}
    /**
     * Posted regardless of app focus, so the user learns of the failure while the app is in the
     * background.
     */
    override fun onBackgroundFailed() {
        MyApp.myNotificationManager().notifyWithDefaults(
            MyApp.appContext().getString(R.string.notification_title_background_failed),
            MyApp.appContext().getString(R.string.notification_message_background_failed),
            MyNotificationManager.monitoringChannelId
        )
    }

    override fun onConnectionChanged(hasCloudChannel: Boolean) {}
    override fun onConnectionLost() {}
    override fun onConnectionEstablished() {}
    override fun onStreamReady() {}
    override fun onStreamStopped() {}
    override fun onWebRtcConnectionChanged(isConnected: Boolean) {}
    override fun onStopRequestedByBabyStation(request: MonitorsRpcRequests.StopMonitoringFromBabyRpcRequest) {}
    override fun prepareOnlineBackgroundMode() {}
    override fun restoreFromOnlineBackgroundMode() {}
}
