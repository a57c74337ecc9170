package com.eldalix.android.ttmonitor.core.purchases

import android.annotation.SuppressLint
import androidx.camera.core.processing.c_2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.eldalix.android.ttmonitor.ui.parent_station.CallbackAdapter
import com.eldalix.ttm.backend.common.tasks.purchases.InAppPurchaseService
import com.eldalix.ttm.backend.common.tasks.purchases.PurchaseProduct

/**
 * Holds the Play product and its offers. subscriptions is cleared and refilled on each reload.
 */
@SuppressLint
class PremiumSubscriptionsManager(
    val executor: BillingClientRequestExecutor,
    val service: InAppPurchaseService,
) {
    var productDetails: ProductDetails? = null
    val subscriptions = arrayListOf<PremiumSubscription>()
    var pricesLoaded = false

    var lastRefreshTime: Long? = null

    /**
     * Reloads the premium subscription offers, unless they were loaded less than 15 minutes ago.
     */
    fun refreshProductsAndPrices(callback: (Exception?) -> Unit) {
        // Cached offers are reused for 15 minutes (900000 ms), but only if the list is non-empty
        // and a successful load set lastRefreshTime.
        if (subscriptions.isNotEmpty() && lastRefreshTime != null && (System.currentTimeMillis() - lastRefreshTime!!) < 1000 * 60 * 15) {
            callback(null)

            return
        }

        // State is reset before querying, so a failed or pending load leaves no stale offers. It
        // also keeps pricesLoaded false and forces the next call to reload.
        lastRefreshTime = null
        productDetails = null // <---- Set to null
        subscriptions.clear()
        pricesLoaded = false

        val queryCallback: (Exception?, List<ProductDetails>?) -> Unit = { error, productDetailsList ->
            if (error != null) {
                callback(error)
            } else {
                // Only the first Play product is used. A null or empty list reports
                // NoSuchElementException.
                val products = productDetailsList?.firstOrNull()

                if (products != null) {
                    val availableProductsCallback = AvailableProductsCallback(this@PremiumSubscriptionsManager, products, callback)
                    val productsRequest = c_2(5, service, "android_billing5", availableProductsCallback)
                    val remoteConfig = service.remoteConfig
                    val configAdapter = CallbackAdapter(remoteConfig, 7, productsRequest)
                    val outerAdapter = CallbackAdapter(remoteConfig, 8, configAdapter)
                    remoteConfig.executor.execute(outerAdapter)
                } else {
                    callback(NoSuchElementException("Could not find product in Play Store listings."))
                }
            }
        }

        executor.runWhenConnected { billingClient ->
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("subscription_premium")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
            )

            // A null from toException is treated as success.
            billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build()
            ) { billingResult: BillingResult, prodDetailsList: MutableList<ProductDetails> ->

                queryCallback(billingResult.toException("Failed to fetch prices."), prodDetailsList)
            }
        }
    }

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

    companion object
}
