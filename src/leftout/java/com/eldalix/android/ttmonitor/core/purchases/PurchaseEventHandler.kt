/*
 * Serves both as a multicast event that carries an integer kind and as a Play Billing and backend
 * listener. As a listener it turns each result into a new instance of itself with a chosen kind
 * and broadcasts that instance through BillingManager.listeners. During that broadcast,
 * notifyListener maps the kind to one BillingManagerListener method. The listener methods never
 * read kind, so any instance can be registered with the billing client or backend. Every object
 * that notifyListener receives must be a BillingManagerListener, or the cast throws
 * ClassCastException.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener
import com.eldalix.ttm.backend.common.tasks.purchases.RedeemCodeCallback
import com.eldalix.ttm.backend.common.tasks.purchases.RedeemCodeError

class PurchaseEventHandler(
    private val kind: Int,
) : MulticastListener.MulticastListenerCallback,
    PurchasesResponseListener,
    InAppMessageResponseListener,
    AcknowledgePurchaseResponseListener,
    RedeemCodeCallback {

    /**
     * Kinds 0 and 9 both report TTMonitorServerIssue. Kind 5 is what onQueryPurchasesResponse
     * posts when nothing can be restored.
     */
    override fun notifyListener(o: Any) {
        when (kind) {
            0 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseError(InAppPurchaseError.TTMonitorServerIssue)
            }
            1 -> {
                val listener = o as BillingManagerListener
                listener.onRestoreFailed()
            }
            2 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseFlowStarted()
            }
            3 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseError(InAppPurchaseError.RestoreTTMonitorServerIssue)
            }
            5 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseError(InAppPurchaseError.RestoreNoActiveSubscriptionIssue)
            }
            8 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseCompleted()
            }
            9 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseError(InAppPurchaseError.TTMonitorServerIssue)
            }
            11 -> {
                val listener = o as BillingManagerListener
                listener.onPurchasesChecked()
            }
            12 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseError(InAppPurchaseError.PlayStoreIssue)
            }
            13 -> {
                val listener = o as BillingManagerListener
                listener.onProductsRefreshed()
            }
            14 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseCancelled()
            }
            15 -> {
                val listener = o as BillingManagerListener
                listener.onPurchaseVerificationFailed()
            }
            else -> {
                val listener = o as BillingManagerListener
                listener.onPurchasesRestored()
            }
        }
    }

    override fun onInAppMessageResponse(result: InAppMessageResult) {

    }

    /**
     * A null error means the code was redeemed, and it is reported as kind 13
     * (onProductsRefreshed).
     */
    override fun onRedeemCodeResult(error: RedeemCodeError?) {
        if (error == null) {
            BillingManager.listeners.notifyListeners(PurchaseEventHandler(13))
        } else {
            // The mapping goes by enum position, not by name, so reordering RedeemCodeError
            // changes which event fires. Ordinal 0 posts kind 16, which falls to
            // onPurchasesRestored. Ordinals 1, 2 and 4 become onPurchaseCancelled, and 3 becomes
            // onPurchaseVerificationFailed. Any ordinal above 4 broadcasts nothing.
            when (error.ordinal) {
                0 -> BillingManager.listeners.notifyListeners(
                    PurchaseEventHandler(16)
                )
                1, 2, 4 -> BillingManager.listeners.notifyListeners(
                    PurchaseEventHandler(14)
                )
                3 -> BillingManager.listeners.notifyListeners(
                    PurchaseEventHandler(15)
                )
            }
        }
    }

    /**
     * Only an OK response with at least one purchase goes on to BillingManager.handlePurchases. An
     * OK response with an empty list and any non-OK response both post kind 5, so listeners cannot
     * tell a failed query from having no active subscription.
     */
    override fun onQueryPurchasesResponse(result: BillingResult, list: MutableList<Purchase>) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            if (list.size > 0) {
                BillingManager.handlePurchases(list)
            } else {
                // no purchases
                BillingManager.listeners.notifyListeners(PurchaseEventHandler(5))
            }
        } else {
            BillingManager.listeners.notifyListeners(PurchaseEventHandler(5))
        }
    }

    override fun onAcknowledgePurchaseResponse(result: BillingResult?) {
        // The safe call turns a null result into a null code, which is not equal to OK, so a null
        // result is treated as a failure.
        if (result?.responseCode == BillingClient.BillingResponseCode.OK) {
            BillingManager.listeners.notifyListeners(PurchaseEventHandler(8))
        } else {
            // Kind 3 on PurchaseResponseHandler wraps the result's debugMessage in an Exception
            // for onError. A null result gives an Exception with a null message.
            BillingManager.listeners.notifyListeners(
                PurchaseResponseHandler(
                    3,
                    result
                )
            )
        }
    }
}
