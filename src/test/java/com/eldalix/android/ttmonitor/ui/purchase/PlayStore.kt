package com.eldalix.android.ttmonitor.ui.purchase

import android.app.Activity
import com.android.billingclient.api.*
import com.eldalix.android.ttmonitor.core.purchases.BillingManager
import com.eldalix.android.ttmonitor.core.purchases.PremiumSubscriptionsManager
import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription
import com.eldalix.ttm.backend.common.database.model.DbUserSubscription
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount

/**
 * The tests' Play store in place of the billing service (none runs here): it lists the premium
 * subscription's yearly plan (a week free, then 29.99 a year) and answers every purchase with an
 * error, so nothing is paid.
 */
class PlayStore : BillingClient() {
    var purchaseAttempts = 0

    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    private val premium = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        .apply { isAccessible = true }.newInstance(
            """{"productId":"subscription_premium","type":"subs","title":"Premium","name":"Premium",
            "description":"","skuDetailsToken":"t","subscriptionOfferDetails":[{"basePlanId":"p1y","offerIdToken":"y",
            "offerTags":[],"pricingPhases":[
            {"priceAmountMicros":0,"priceCurrencyCode":"USD","formattedPrice":"Free","billingPeriod":"P1W","recurrenceMode":2,"billingCycleCount":1},
            {"priceAmountMicros":29990000,"priceCurrencyCode":"USD","formattedPrice":"$29.99","billingPeriod":"P1Y","recurrenceMode":1}]}]}"""
        )

    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        listener.onProductDetailsResponse(ok, mutableListOf(premium))
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(ok, mutableListOf())
    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener) = ok
    override fun isFeatureSupported(feature: String) = ok

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        purchaseAttempts++
        BillingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).build(), null)
        return ok
    }

    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = TODO()
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = TODO()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = TODO()
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = TODO()
    override fun endConnection() = Unit
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = TODO()
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = TODO()
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = TODO()
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = TODO()
    override fun queryPurchaseHistoryAsync(p: String, l: PurchaseHistoryResponseListener) = TODO()
    override fun queryPurchasesAsync(p: String, l: PurchasesResponseListener) = TODO()
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = TODO()
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = TODO()
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = TODO()

    companion object {
        /** The billing client the app connects to from now on (BillingManager keeps one per process). */
        fun install(store: PlayStore?): PlayStore? {
            BillingManager.clientExecutor.apply {
                billingClient = store
                connectionState = com.eldalix.android.ttmonitor.core.purchases.ConnectionState.DISCONNECTED
                billingUnavailable = null
                pendingRequests.clear()
            }
            val offers = BillingManager::class.java.getDeclaredField("subscriptionsManager")
                .apply { isAccessible = true }.get(BillingManager) as PremiumSubscriptionsManager
            offers.lastRefreshTime = null
            offers.subscriptions.clear()
            return store
        }

        /**
         * The account pays (its subscription runs, stored on the phone as the account's sync stores a
         * paid one), or not: the tests' one way to premium, as no store or backend grants it.
         */
        @JvmStatic
        fun premium(paid: Boolean) {
            val database = CloudAccount.getInstance().subscriptionDao.database
            database.deleteWhere(DbUserSubscription::class.java, BaseDbUserSubscription.platform.eq("android"))
            if (paid) database.persist(DbUserSubscription().apply {
                set(BaseDbUserSubscription.platform, "android")
                set(BaseDbUserSubscription.expirationDate, System.currentTimeMillis() + 3_600_000)
            })
            CloudAccount.premiumCache = null
        }
    }
}
