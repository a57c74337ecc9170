package com.eldalix.android.ttmonitor.activity

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.NavHostFragment
import com.eldalix.android.ttmonitor.ParentStationReconnectListener
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RestoreParentStation

/**
 * The parent station: hosts `nav_graph_parent` (select a baby station, restore, live views,
 * settings). Reached from the home hub by `action_mainFragment_to_parentStationActivity`.
 */
class ParentStationActivity : BaseConnectedFragmentActivity() {

    /** Hears the offline mode's reconnect (the parent station holds it only weakly). */
    val reconnectListener = ParentStationReconnectListener()

    companion object {
        private var liveInstances = 0

        /** True while a parent-station screen exists, so the home hub hands over to it. */
        @JvmStatic
        fun isStationActive(): Boolean = liveInstances > 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveInstances++
        setContentView(R.layout.activity_parent_station)
        // A station that still runs, or saved connections of a monitoring, go through the restore
        // screen (it shows a running station at once); else the device selection (the graph's
        // start) shows.
        if (savedInstanceState == null && (Stations.ParentStation.isRunning() || RestoreParentStation.hasSessionsToRestore())) {
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
                .navigate(ActionOnlyNavDirections(R.id.action_global_restoringConnectionFragment))
        }
    }

    override fun onResume() {
        super.onResume()
        if (Stations.ParentStation.hasInstance()) {
            Stations.ParentStation.getParentStation().offlineModeManager.reconnectListeners.setListener(reconnectListener)
        }
    }

    override fun onDestroy() {
        liveInstances--
        super.onDestroy()
    }
}
