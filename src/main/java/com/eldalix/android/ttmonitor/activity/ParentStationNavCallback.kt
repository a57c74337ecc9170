/*
 * A result callback that always ends by navigating to the monitoring-just-finished destination.
 * The current time is stored in VariousConditions.lastSuccessTimestamp first, but only when the
 * result is a success.
 */
package com.eldalix.android.ttmonitor.activity

import androidx.navigation.NavController
import com.eldalix.android.ttmonitor.NavGraphParentDirections
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.monitors.tasks.promo.VariousConditions

class ParentStationNavCallback(private val navController: NavController): BoolCallback {

    override fun onResult(success: Boolean) {
        if (success) {
            VariousConditions.lastSuccessTimestamp = System.currentTimeMillis()
        }
        // This runs on failure as well. Only the timestamp update depends on success.
        navController.navigate(
            NavGraphParentDirections.forMonitoringJustFinished()
        )
    }

}
