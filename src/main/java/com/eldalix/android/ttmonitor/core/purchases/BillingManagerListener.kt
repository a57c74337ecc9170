/*
 * Events that BillingManager sends to its registered listeners about purchases, verification,
 * restores and product refreshes. Members with empty default bodies are optional; implementers
 * must define the rest.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.Purchase
import com.eldalix.ttm.backend.common.tasks.purchases.SubscriptionVerificationResult

interface BillingManagerListener {
    fun onPurchaseFlowStarted()
    fun onPurchaseCompleted()
    fun onPurchaseError(error: InAppPurchaseError)
    fun onPurchaseCancelled()
    fun onPurchaseVerificationFailed() {}
    fun onPurchasesRestored()
    fun onProductsRefreshed()
    /**
     * The flag is true only when no account is signed in and the store holds at least one
     * subscription purchase.
     */
    fun onUnfinishedPurchaseChecked(hasUnfinishedPurchase: Boolean)
    fun onPurchasesChecked()
    fun onSubscriptionVerified(
        purchase: Purchase,
        result: SubscriptionVerificationResult
    )
    fun onRestoreFailed()
    fun onError(exception: Exception)
    fun onPremiumStatusChanged(isPremium: Boolean) {}
    fun onPurchasesRestoredCheck() {}
    fun onBillingReady(isReady: Boolean) {}
}
