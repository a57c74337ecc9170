/*
 * Called when acknowledging a purchase with the backend finishes, with a null exception on
 * success. It always clears BillingManager.pendingSubscription first. A failure is broadcast as a
 * PurchaseResponseHandler of kind 5, which reaches listeners through onError(e). A success builds
 * Play acknowledge parameters from the purchase token and runs AcknowledgeAndroidPurchaseAction on
 * BillingManager.clientExecutor.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback

internal class PurchaseAcknowledgeCallback(
    private val purchase: Purchase
) : ErrorCallback {
    override fun onError(e: java.lang.Exception?) {
        BillingManager.pendingSubscription = null
        if (e != null) {
            BillingManager.listeners.notifyListeners(
                PurchaseResponseHandler(
                    5,
                    e
                )
            )
        } else {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            BillingManager.clientExecutor.execute(
                AcknowledgeAndroidPurchaseAction(
                    params
                )
            )
        }
    }
}
