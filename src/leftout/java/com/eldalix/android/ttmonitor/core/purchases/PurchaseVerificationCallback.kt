/*
 * A private primary constructor stores either a verification result or a function as one untyped
 * payload. The two public constructors pick which role the instance plays. Built with a
 * SubscriptionVerificationResult, it is a multicast event that delivers onSubscriptionVerified
 * with the purchase. Built with a function, it is a backend verification callback that forwards
 * the outcome to that function. Calling the method of the other role fails its cast.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.Purchase
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener
import com.eldalix.ttm.backend.common.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.common.tasks.purchases.VerifyPurchaseForSubscriptionCallback

class PurchaseVerificationCallback private constructor(
    private val purchase: Purchase,
    private val payload: Any?,
) : MulticastListener.MulticastListenerCallback, VerifyPurchaseForSubscriptionCallback {

    constructor(
        purchase: Purchase,
        data: SubscriptionVerificationResult?,
    ) : this(purchase, data as Any?)

    constructor(
        purchase: Purchase,
        callback: (error: Error?, data: SubscriptionVerificationResult?, purchase: Purchase) -> Unit,
    ) : this(purchase, callback as Any?)

    override fun notifyListener(o: Any) {
        // A null result is allowed and reaches onSubscriptionVerified as null.
        val data = payload as SubscriptionVerificationResult?
        val listener = o as BillingManagerListener
        listener.onSubscriptionVerified(purchase, data)
    }

    override fun onVerificationResult(data: SubscriptionVerificationResult?, e: Exception?) {
        @Suppress("UNCHECKED_CAST")
        val callback = payload as (error: Error?, data: SubscriptionVerificationResult?, purchase: Purchase) -> Unit
        if (e != null) {
            // The exception reaches the function only as the text of an Error built from its
            // toString, which holds the class name and message. The original exception object is
            // not passed on.
            callback(Error(e.toString()), null, purchase)
        } else {
            callback(null, data, purchase)
        }
    }
}
