package com.eldalix.android.ttmonitor.activity

import android.os.Bundle
import com.eldalix.android.ttmonitor.R

/**
 * The parent station: hosts `nav_graph_parent` (select a baby station, restore, live views,
 * settings). Reached from the home hub by `action_mainFragment_to_parentStationActivity`.
 */
class ParentStationActivity : BaseConnectedFragmentActivity() {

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
    }

    override fun onDestroy() {
        liveInstances--
        super.onDestroy()
    }
}
