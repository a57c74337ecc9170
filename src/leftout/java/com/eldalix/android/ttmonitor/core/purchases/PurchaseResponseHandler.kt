/*
 * Pairs an integer kind with an untyped payload whose type depends on which role the instance
 * plays. As a multicast event, kind 0 expects a List, kind 3 a nullable BillingResult, and every
 * other kind an Exception. As a product-details or purchases listener, the payload must be the
 * matching function. The function casts check only the function arity at runtime, not the
 * parameter types.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener

class PurchaseResponseHandler(
    private val kind: Int,
    private val payload: Any?,
) : MulticastListener.MulticastListenerCallback,
    PurchasesResponseListener,
    AcknowledgePurchaseResponseListener,
    ProductDetailsResponseListener {

    override fun notifyListener(o: Any) {
        when (kind) {
            0 -> {
                val purchases = payload as List<*>
                val listener = o as BillingManagerListener
                // Listeners learn only whether the list holds anything, not its contents. An empty
                // list reports false.
                listener.onUnfinishedPurchaseChecked(purchases.isNotEmpty())
            }
            3 -> {
                val result = payload as BillingResult?
                val listener = o as BillingManagerListener
                listener.onError(Exception(result?.debugMessage))
            }
            else -> {
                // A null or non-Exception payload makes this cast throw.
                val e = payload as Exception
                val listener = o as BillingManagerListener
                listener.onError(e)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onProductDetailsResponse(result: BillingResult, list: MutableList<ProductDetails>) {
        // Exactly one of the two arguments is non-null. The product list is passed on OK, and
        // otherwise an Exception built from the debug message.
        val consumeCallback = payload as (Exception?, List<ProductDetails>?) -> Unit
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            consumeCallback.invoke(null, list)
        } else {
            consumeCallback.invoke(Exception(result.debugMessage), null)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onQueryPurchasesResponse(result: BillingResult, list: MutableList<Purchase>) {
        // The response code is not checked, so the callback receives the list whatever the result
        // was.
        val callback = payload as (MutableList<Purchase>) -> Unit
        callback.invoke(list)
    }

    override fun onAcknowledgePurchaseResponse(result: BillingResult?) {
        val purchase = payload as Purchase?
        if (result == null || result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchase.toString()
        }
    }
}
