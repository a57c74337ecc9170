/*
 * Loads the premium subscription offers in two stages. First, once the executor has a connected
 * billing client, it asks Play for the "subscription_premium" product. With that product, it then
 * fetches remote config and asks the backend service for the available purchases, handing the
 * manager, the product and the caller's callback to AvailableProductsCallback. The shared fields
 * are cleared before every real reload. A call within 15 minutes of the last refresh, while
 * subscriptions are present, returns at once without querying.
 */
package com.eldalix.android.ttmonitor.core.purchases

import android.annotation.SuppressLint
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.eldalix.android.ttmonitor.ui.parent_station.CallbackAdapter
import com.eldalix.ttm.backend.common.helpers.GetPromotionsCallback
import com.eldalix.ttm.backend.common.tasks.purchases.InAppPurchaseService

@SuppressLint
class PremiumSubscriptionsManager(
    val executor: BillingClientRequestExecutor,
    val service: InAppPurchaseService,
) {
    /**
     * The Play product the current offers belong to. It is null until a reload finds one.
     */
    var productDetails: ProductDetails? = null
    val subscriptions = arrayListOf<PremiumSubscription>()
    var pricesLoaded = false

    var lastRefreshTime: Long? = null

    /**
     * Reloads the premium subscription offers, unless they were loaded less than 15 minutes ago.
     */
    fun refreshProductsAndPrices(callback: (Exception?) -> Unit) {
        // 1000 * 60 * 15 is 900000 ms. The short-circuit needs a recorded refresh time and at
        // least one loaded subscription; otherwise a reload always runs.
        if (subscriptions.isNotEmpty() && lastRefreshTime != null && (System.currentTimeMillis() - lastRefreshTime!!) < 1000 * 60 * 15) {
            callback(null)

            return
        }

        // Resetting first means a failed reload leaves the list empty, so the next call cannot
        // short-circuit and will query again.
        lastRefreshTime = null
        productDetails = null // <---- Set to null
        subscriptions.clear()
        pricesLoaded = false

        val queryCallback: (Exception?, List<ProductDetails>?) -> Unit = { error, productDetailsList ->
            if (error != null) {
                callback(error)
            } else {
                // Only the first returned product is used. A null or empty list ends with
                // NoSuchElementException.
                val products = productDetailsList?.firstOrNull()

                if (products != null) {
                    val availableProductsCallback = AvailableProductsCallback(this@PremiumSubscriptionsManager, products, callback)
                    val productsRequest = GetPromotionsCallback { promotions ->
                        service.getAvailableInAppPurchases(promotions, "android_billing5", availableProductsCallback)
                    }
                    val remoteConfig = service.remoteConfig
                    // The fetch is given outerAdapter, which wraps configAdapter, which wraps
                    // productsRequest. The backend request for "android_billing5" is made from
                    // productsRequest with the promotions it receives.
                    val configAdapter = CallbackAdapter(remoteConfig, 7, productsRequest)
                    val outerAdapter = CallbackAdapter(remoteConfig, 8, configAdapter)
                    remoteConfig.provider.fetch(outerAdapter)
                } else {
                    callback(NoSuchElementException("Could not find product in Play Store listings."))
                }
            }
        }

        // The Play query is deferred until the executor supplies a connected client.
        executor.runWhenConnected { billingClient ->
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("subscription_premium")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
            )

            // The billing result is turned into an exception or null. queryCallback treats null as
            // success and then reads the product list.
            billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build()
            ) { billingResult: BillingResult, prodDetailsList: MutableList<ProductDetails> ->

                queryCallback(billingResult.toException("Failed to fetch prices."), prodDetailsList)
            }
        }
    }

    companion object
}
