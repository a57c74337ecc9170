package com.eldalix.android.ttmonitor.ui.select_device

import androidx.annotation.LayoutRes
import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.ParentStationAfterMonitoringListener
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.BabyStationToConnect
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StartCallbacks
import pb.PbAppState

/**
 * A screen that connects this parent station to baby stations: the device selection and the
 * restore screen. Makes this device a parent station when it is not one yet, asks each baby
 * station to start monitoring and reports all results at once.
 */
abstract class BaseConnectionToBabyStationFragment(@LayoutRes layoutRes: Int) : BaseFragment(layoutRes) {

    fun startMonitorings(
        stations: ImmutableList<BabyStationToConnect>,
        displayType: PbAppState.ParentStationState.ParentStationDisplayType,
        callback: StartCallbacks.StartMonitoringsCallback
    ) {
        baseConnectToBabyStations(stations, displayType, callback)
    }

    private fun baseConnectToBabyStations(
        stations: ImmutableList<BabyStationToConnect>,
        displayType: PbAppState.ParentStationState.ParentStationDisplayType,
        finishCallback: StartCallbacks.StartMonitoringsCallback
    ) {
        if (!Stations.ParentStation.hasInstance()) {
            try {
                Stations.ParentStation.start()
            } catch (e: RuntimeException) {
                finishCallback.unableToStart()
                return
            }
        }
        val parentStation = Stations.ParentStation.getParentStation()
        val results = ArrayList<StartCallbacks.StartResult>()
        val callback = object : StartCallbacks.StartMonitoringsCallback {
            override fun finished(
                connectedSessions: ImmutableList<ParentToBabySession>,
                firstSession: ParentToBabySession?,
                displayType: PbAppState.ParentStationState.ParentStationDisplayType,
                failedResult: ImmutableList<StartCallbacks.StartResult>
            ) {
                // The session holds its listener weakly: the listeners are kept here.
                connectedSessions.forEach {
                    val listener = ParentStationAfterMonitoringListener(it)
                    afterMonitoringListeners[it] = listener
                    it.listeners.setListener(listener)
                    it.addStateListener(Stations.ParentStation.updateListener)
                }
                finishCallback.finished(connectedSessions, firstSession, displayType, failedResult)
            }

            override fun unableToStart() {
                finishCallback.unableToStart()
            }
        }
        if (stations.isEmpty()) {
            callback.finished(ImmutableList.of(), null, displayType, ImmutableList.of())
            return
        }
        stations.forEach { station ->
            parentStation.startMonitoring(station, object : StartCallbacks.StartMonitoringCallback {
                override fun onMonitoringStarted(session: ParentToBabySession) {
                    onResult(station, session, null)
                }

                override fun onMonitoringFailed(failed: BabyStationToConnect, error: StartCallbacks.StartMonitoringError) {
                    onResult(station, null, error)
                }

                // The answers come on the messaging thread; the screen hears all of them on the
                // main thread once the last one is in.
                private fun onResult(station: BabyStationToConnect, session: ParentToBabySession?, error: StartCallbacks.StartMonitoringError?) {
                    PlatformThreading.runOnMainThread {
                        results.add(StartCallbacks.StartResult().also {
                            it.station = station
                            it.session = session
                            it.error = error
                        })
                        if (results.size == stations.size) {
                            val sessions = ImmutableList.copyOf(results.mapNotNull { it.session })
                            val failures = ImmutableList.copyOf(results.filter { it.session == null })
                            val multiParentStation = parentStation.multiParentStation
                            if (multiParentStation.currentSession == null && sessions.isNotEmpty()) {
                                multiParentStation.currentSession = sessions[0]
                            }
                            callback.finished(sessions, multiParentStation.currentSession, displayType, failures)
                        }
                    }
                }
            })
        }
    }

    companion object {
        /** Each connected session's stop listener (the session holds it only weakly). */
        val afterMonitoringListeners = java.util.WeakHashMap<ParentToBabySession, ParentStationAfterMonitoringListener>()
    }
}
