// Left out of the build: the nested products callback of PremiumSubscriptionsManager in a later shape
// (BaseCallback with a Pair result, PurchaseProduct.offers) that no class of this tree provides. The manager
// uses the top-level AvailableProductsCallback (GetAvailableInAppPurchasesCallback) instead.
package com.eldalix.android.ttmonitor.core.purchases

import com.eldalix.ttm.backend.common.tasks.purchases.PurchaseProduct

class PremiumSubscriptionsManagerProductsCallback {
    private class AvailableProductsCallback(
        private val manager: PremiumSubscriptionsManager,
        private val googlePlayProduct: ProductDetails,
        private val callback: (Exception?) -> Unit,
    ) : BaseCallback<Pair<List<PurchaseProduct>, Exception?>>() {
        override fun onSuccess(result: Pair<List<PurchaseProduct>, Exception?>) {
            // Each offer of each backend product becomes an entry. associateBy keeps the last
            // entry per productId plus priceMicros key, dropping duplicates. Trial offers sort by
            // trial days and others by whole price units, e.g. 4990000 micros sorts as 4. This
            // appends to manager.subscriptions, relying on the earlier clear.
            result.first
                .flatMap { product -> product.offers.map { PremiumSubscription(googlePlayProduct.productId, it, product) } }
                .associateBy { it.purchaseProduct.productId + it.priceMicros }
                .values
                .sortedBy { subscription -> subscription.trialDays?.toLong() ?: (subscription.priceMicros / 1000000) }
                .toCollection(manager.subscriptions)

            // The offers are kept, but lastRefreshTime stays null, so the next refresh reloads.
            result.second?.let { exception ->
                callback(exception)

                return@onSuccess
            }

            manager.pricesLoaded = true
            manager.lastRefreshTime = System.currentTimeMillis()
            callback(null)
        }

        override fun onError(exception: Exception?) {
            callback(exception)
        }
    }

}
