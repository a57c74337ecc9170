/*
 * Drives Google Play Billing subscriptions: it queries the store's subscription purchases,
 * launches the billing flow for a loaded offer, and sends purchase tokens to InAppPurchaseService
 * for server verification. Every billing client call goes through clientExecutor.runWhenConnected,
 * and offer data comes from PremiumSubscriptionsManager, which shares that executor and service.
 * Store updates arrive in onPurchasesUpdated and flow into handlePurchases, whose verification
 * callbacks report back. Results reach listeners registered through addListener, so callers
 * register before starting a call whose outcome they need. launchPurchaseFlow stores
 * pendingSubscription, which handlePurchases reads to choose the product id sent for verification.
 */
package com.eldalix.android.ttmonitor.core.purchases

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.extensions.getProductId
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.purchases.InAppPurchaseService
import com.eldalix.ttm.backend.common.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.common.tasks.purchases.VerifyPurchaseForSubscriptionCallback

object BillingManager : PurchasesUpdatedListener {
    /**
     * Given this object, which implements PurchasesUpdatedListener; every billing client call in
     * this file runs through this executor.
     */
    val clientExecutor = BillingClientRequestExecutor(this)
    private val purchaseService = InAppPurchaseService()

    /**
     * Offer chosen by the last launchPurchaseFlow. While it is set, its fullProductId replaces
     * each purchase's own product id during verification. Any failed verification clears it.
     */
    private var pendingSubscription: PremiumSubscription? = null

    private val listeners =
        MulticastListener<BillingManagerListener>()


    /**
     * Shares this object's executor and verification service. Its subscriptions and productDetails
     * back isTrialAvailable, findSubscription and launchPurchaseFlow.
     */
    private val subscriptionsManager = PremiumSubscriptionsManager(clientExecutor, purchaseService)

    /** The manager itself, for callers that reach it as an instance. */
    val instance: BillingManager
        get() = this

    /** Whether an offer loaded by the last products refresh starts with a free trial. */
    val isTrialAvailable: Boolean
        get() = subscriptionsManager.subscriptions.any { it.hasTrial }

    /**
     * Lets listeners { ... } run the block, with each registered listener as receiver, through
     * dispatch.
     */
    private operator fun MulticastListener<BillingManagerListener>.invoke(event: BillingManagerListener.() -> Unit) =
        dispatch { it.event() }

    /** Connects the billing client and shows the store's transactional messages. */
    fun startConnection(activity: FragmentActivity) {
        showInAppMessage(activity)
    }

    /** Looks for purchases not yet attached to an account; listeners hear onUnfinishedPurchaseChecked. */
    fun refreshPurchases() {
        hasUnfinishedPurchase()
    }

    /** Sends the store's subscription purchases to the server for verification. */
    fun processUnfinishedPurchases() {
        // An empty result is dropped without any listener event.
        clientExecutor.runWhenConnected { client ->
            client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build()
            ) { _, purchases ->
                if (purchases.isNotEmpty()) handlePurchases(purchases)
            }
        }
    }

    fun syncPurchases() = processUnfinishedPurchases()

    /**
     * Listeners hear onPurchasesChecked once the query returns, whatever its result. The purchases
     * themselves are not passed on.
     */
    fun checkPlayStorePurchase() {
        clientExecutor.runWhenConnected { client ->
            client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            ) { _, purchases ->
                listeners {
                    onPurchasesChecked()
                }
            }
        }
    }

    fun handlePurchases(
        purchaseList: List<Purchase>?,
    ) {
        // A null list returns with no verification and no listener event.
        if (purchaseList == null) return

        // Counts failed verifications; failure is reported once all purchases have failed
        var handledPurchases = 0

        // Each purchase is verified separately, and each success notifies at once. With three
        // purchases where one fails and two pass, listeners hear onSubscriptionVerified twice and
        // no failure event.
        for (purchase: Purchase in purchaseList) {
            // A null result counts as a failure even without an error, because success passes the
            // result through unchecked.
            val callback = PurchaseVerificationCallback(
                purchase
            ) { error, result, purchaseSuccess ->
                if (error != null || result == null || purchaseSuccess == null) {
                    pendingSubscription = null
                    handledPurchases++

                    if (handledPurchases == purchaseList.size) {
                        listeners {
                            onPurchaseVerificationFailed()
                        }
                    }
                } else {
                    listeners {
                        onSubscriptionVerified(purchaseSuccess, result)
                    }
                }
            }
            // The pending offer's full id takes precedence over the purchase's own id, so while
            // pendingSubscription is set, every purchase in the list is verified under that id.
            val productId = pendingSubscription?.fullProductId ?: purchase.getProductId()

            purchaseService.verifyAndroidSubscription(
                purchase.purchaseToken, productId, MyApp.appContext.packageName, callback
            )
        }
    }

    /**
     * The reported flag is true only when no account is signed in and the store returned at least
     * one subscription purchase. Acknowledgement is only attempted for a signed-in account.
     */
    fun hasUnfinishedPurchase() {
        clientExecutor.runWhenConnected { client ->
            client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build()
            ) { _, purchases ->
                val hasUnfinishedPurchase = !CloudAccount.isSignedIn() && purchases.isNotEmpty()
                val unfinishedPurchase = purchases.firstOrNull { purchase -> !purchase.isAcknowledged }
                // Only the first unacknowledged purchase is acknowledged. Its callback reports the
                // same flag again, whatever the acknowledgement result.
                if (CloudAccount.isSignedIn() && unfinishedPurchase != null) {
                    clientExecutor.runWhenConnected { innerClient ->
                        innerClient.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(
                                unfinishedPurchase.purchaseToken
                            ).build()
                        ) { result ->
                            listeners {
                                onUnfinishedPurchaseChecked(hasUnfinishedPurchase)
                            }
                        }
                    }
                }
                // Fires as soon as the query returns, without waiting for the acknowledgement
                // above.
                listeners {
                    onUnfinishedPurchaseChecked(hasUnfinishedPurchase)
                }
            }
        }
    }

    fun refreshProductsAndPrices() {
        // A null value handed back by the products refresh leads to onProductsRefreshed.
        subscriptionsManager.refreshProductsAndPrices {
            if (it == null) {
                listeners {
                    onProductsRefreshed()
                }
            } else {
                listeners {
                    onPurchasesRestored()
                }
            }

        }
    }

    fun restorePurchases() {
        // A non-null value from the products refresh reports onRestoreFailed. Otherwise a fresh
        // purchase query runs, and onPurchasesRestored fires when it returns, whatever it found.
        subscriptionsManager.refreshProductsAndPrices {
            if (it != null) {
                listeners {
                    onRestoreFailed()
                }
            } else {
                clientExecutor.runWhenConnected { client ->
                    client.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS).build()
                    ) { _, _ ->
                        listeners {
                            onPurchasesRestored()
                        }
                    }
                }
            }
        }

    }

    fun launchPurchaseFlow(
        subscription: PremiumSubscription,
        activity: FragmentActivity
    ) {

        // Only offers from the last products refresh can be bought; any other offer reports
        // NOT_FOUND. productDetails is read with !!, which throws if it is still null.
        if (subscription in subscriptionsManager.subscriptions) {
            val productDetails = subscriptionsManager.productDetails!!
            val selectedOfferToken = subscription.offerToken

            val productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams> =
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(selectedOfferToken)
                        .build()
                )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()


            // Launch the billing flow
            pendingSubscription = subscription
            // pendingSubscription is set before the flow starts, so that handlePurchases verifies
            // the resulting purchase under this offer's full product id.
            clientExecutor.runWhenConnected { client ->
                client.launchBillingFlow(activity, billingFlowParams)
            }
        } else {
            listeners {
                onPurchaseError(InAppPurchaseError.NOT_FOUND)
            }
        }

    }

    fun checkFeatureSupport(callback: (featuresSupported: Boolean) -> Unit) {
        // The callback runs only once connected. It receives true only when all three feature
        // checks return OK, and && skips the remaining checks after the first one that does not.
        clientExecutor.runWhenConnected { client ->
            val featuresSupported =
                client.isFeatureSupported("fff").responseCode == BillingClient.BillingResponseCode.OK &&
                    client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK &&
                    client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE).responseCode == BillingClient.BillingResponseCode.OK

            callback(featuresSupported)
        }
    }

    fun addListener(listener: BillingManagerListener) {
        listeners.add(listener)
    }

    fun findSubscription(type: BasePlanType): PremiumSubscription? {
        // Matches when the plan type's productId appears anywhere inside fullProductId. The first
        // match in list order wins, and no match gives null.
        return subscriptionsManager.subscriptions.firstOrNull { sub ->
            type.productId in sub.fullProductId
        }
    }

    override fun onPurchasesUpdated(response: BillingResult, list: MutableList<Purchase>?) {
        // OK with purchases starts verification, while OK with a null or empty list is only
        // logged. USER_CANCELED and ITEM_ALREADY_OWNED both report onPurchaseCancelled, and any
        // other code reports UNKNOWN.
        when (response.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (list != null && list.isNotEmpty()) {
                    handlePurchases(list)
                } else {
                    CrashlyticsLogger.log("Received purchase update from Google with no purchases. Response: { debugMessage: ${response.debugMessage}, responseCode: OK }")
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                listeners {
                    onPurchaseCancelled()
                }
            }

            else -> {
                listeners {
                    onPurchaseError(InAppPurchaseError.UNKNOWN)
                }
            }
        }
    }

    fun removeListener(listener: BillingManagerListener) {
        listeners.remove(listener)
    }

    fun getYearlySubscription(): PremiumSubscription? {
        return findSubscription(BasePlanType.YEARLY)
    }

    fun showInAppMessage(activity: FragmentActivity) {
        // Only transactional messages are requested. The result callback is empty, so nothing
        // reaches listeners.
        clientExecutor.runWhenConnected { client ->
            client.showInAppMessages(
                activity,
                InAppMessageParams.newBuilder()
                    .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                    .build()
            ) { }
        }
    }

    /**
     * Adapts the service's two-argument result into the (error, result, purchase) lambda used by
     * handlePurchases. An error yields an Error holding its message plus two nulls; otherwise the
     * lambda gets a null error, the result and the purchase.
     */
    private class PurchaseVerificationCallback(
        private val purchase: Purchase,
        private val callback: (Error?, SubscriptionVerificationResult?, Purchase?) -> (Unit)
    ) : VerifyPurchaseForSubscriptionCallback {

        override fun onVerificationResult(result: SubscriptionVerificationResult?, error: Exception?) {
            if (error != null) error(error) else success(result)
        }

        fun success(result: SubscriptionVerificationResult?) {
            callback(null, result, purchase)
        }

        fun error(error: Exception?) {
            callback(/* error = */Error("Subscription verification error: ${error?.message}"), null, null)
        }
    }
}
