package com.eldalix.android.ttmonitor.activity

import android.os.Bundle
import com.eldalix.android.ttmonitor.R

/**
 * The baby station: hosts `nav_graph_baby` (monitoring, lullaby player, schedule, avatar).
 * Reached from the home hub by `action_mainFragment_to_babyStationActivity`.
 */
class BabyStationActivity : BaseConnectedFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_station)
    }
}
