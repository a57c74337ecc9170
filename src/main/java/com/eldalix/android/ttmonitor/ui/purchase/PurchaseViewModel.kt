package com.eldalix.android.ttmonitor.ui.purchase

import androidx.lifecycle.ViewModel
import com.eldalix.android.ttmonitor.core.purchases.PremiumSubscription

/**
 * The premium screens' choice, kept by the activity: the plan picked (or bought), the subscription
 * restored or the promo code entered while monitoring had to stop first. Written from its callers.
 */
class PurchaseViewModel : ViewModel() {
    var isPurchaseInProgress = false
    var showedBeforeConsent = false
    var purchasedSubscription: Any? = null
    var restoredSubscription: Any? = null

    fun setPurchasedSubscription(subscription: PremiumSubscription?) {
        purchasedSubscription = subscription
    }
}
