/*
 * Receives the backend's list of products for one Play ProductDetails and rebuilds the manager's
 * subscriptions from it. On success it stores productDetails in the manager and matches each
 * backend product to a subscription offer. Each matched product is appended to
 * manager.subscriptions as a PremiumSubscription. It then stamps lastRefreshTime and calls
 * callback(null). On error it only calls callback(e) and leaves the manager unchanged.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.ProductDetails
import com.eldalix.android.ttmonitor.extensions.hasFreeTrial
import com.eldalix.android.ttmonitor.extensions.offerProductId
import com.eldalix.ttm.backend.common.tasks.purchases.GetAvailableInAppPurchasesCallback
import com.eldalix.ttm.backend.common.tasks.purchases.PurchaseProduct

class AvailableProductsCallback(
    private val manager: PremiumSubscriptionsManager,
    private val productDetails: ProductDetails,
    val callback: (e: Exception?) -> Unit
) : GetAvailableInAppPurchasesCallback {

    override fun onResult(purchaseProducts: ArrayList<PurchaseProduct>?, e: Exception?) {
        if (e == null) {
            manager.productDetails = productDetails
            // A null list without an error throws here. The list is appended to, and this method
            // does not clear it first.
            purchaseProducts!!.forEach {
                // The base-plan id is the text after the first '#'. For example "sub#yearly" gives
                // "yearly", and an identifier with no '#' gives null.
                val basePlanId = it.productIdentifier.takeIf { it.contains("#") }?.split("#")?.get(1)
                // The first pass matches an offer whose offerProductId equals the whole
                // identifier. Because of the basePlanId check, it can only succeed for identifiers
                // that contain '#'.
                val basePlanListByOffer =
                    manager.productDetails!!.subscriptionOfferDetails
                        // find by offerId
                        ?.firstOrNull { offer ->
                            it.productIdentifier == offerProductId(manager.productDetails!!, offer) &&
                                basePlanId != null
                        } ?: run {

                        // find by productId
                        val productId = it.productIdentifier

                        // The fallback looks for a period productId inside the identifier, testing
                        // weekly, then monthly, then yearly, so the first contained name wins.
                        // With none contained the target is null, and only an offer whose
                        // offerProductId is null could match.
                        manager.productDetails!!.subscriptionOfferDetails?.firstOrNull {
                            offerProductId(manager.productDetails!!, it) ==
                                    when {
                                        productId.contains(BasePlanType.WEEKLY.productId) -> BasePlanType.WEEKLY.productId
                                        productId.contains(BasePlanType.MONTHLY.productId) -> BasePlanType.MONTHLY.productId
                                        productId.contains(BasePlanType.YEARLY.productId) -> BasePlanType.YEARLY.productId
                                        else -> null
                                    }
                        }
                    }
                // Products that match no offer by either pass are skipped silently.
                basePlanListByOffer?.let { basePlanOffer ->
                    val productId =
                        offerProductId(manager.productDetails!!, basePlanOffer = basePlanOffer)
                    // pricesLoaded is only ever set to true here, and only when a matched offer
                    // has a free trial. It is never reset.
                    if (hasFreeTrial(basePlanOffer)) {
                        manager.pricesLoaded = true
                    }
                    manager.subscriptions.add(
                        PremiumSubscription(
                            fullProductId = productId,
                            offer = basePlanOffer,
                            purchaseProduct = it
                        )
                    )
                }
            }
            manager.lastRefreshTime = System.currentTimeMillis()
            callback(null)
        } else {
            callback(e)
        }
    }
}
