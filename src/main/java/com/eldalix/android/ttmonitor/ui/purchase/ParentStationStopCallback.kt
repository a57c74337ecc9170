package com.eldalix.android.ttmonitor.ui.purchase

import com.eldalix.android.ttmonitor.core.purchases.PremiumSubscription
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.DisconnectFromBabyStationCallback
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StopMonitoringResult

/**
 * The parent station stopped for a purchase: the premium screen goes on with what was chosen
 * before (the plan is bought, or the promo code redeemed). Written from its caller.
 */
class ParentStationStopCallback(private val fragment: BasePremiumFragment) : DisconnectFromBabyStationCallback {
    override fun onDisconnected(stopMonitoringResult: StopMonitoringResult) {
        fragment.activity?.runOnUiThread {
            if (!fragment.isAdded) return@runOnUiThread
            fragment.dismissProgressDialog()
            val viewModel = fragment.purchaseViewModel
            val chosen = viewModel.purchasedSubscription ?: viewModel.restoredSubscription
            if (chosen is PremiumSubscription) fragment.purchaseSubscription(chosen)
            else if (chosen is String) fragment.showPromoCodeDialog(chosen)
        }
    }
}
