/*
 * Pairs one Play subscription offer with the backend's PurchaseProduct. The price, micros amount
 * and offer token are copied from the offer's final pricing phase when the object is built. Trial
 * details from PurchaseProduct are exposed only when the offer itself is a trial offer, otherwise
 * they are null. The companion turns a Play billing period such as "P3M" into localized text.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.ProductDetails
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.finalPricingPhase
import com.eldalix.android.ttmonitor.extensions.isTrialOffer
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.tasks.purchases.PurchaseProduct
import com.eldalix.ttm.backend.common.tasks.purchases.TrialPeriod

data class PremiumSubscription(
    val fullProductId: String,
    val offer: ProductDetails.SubscriptionOfferDetails,
    val purchaseProduct: PurchaseProduct,
) {
    /**
     * Fixed at construction, so trialDays and trialPeriod follow the offer rather than the backend
     * product.
     */
    val hasTrial: Boolean = isTrialOffer(offer)
    val formattedPrice: String = offer.finalPricingPhase.formattedPrice
    val priceMicros: Long = offer.finalPricingPhase.priceAmountMicros
    val offerToken: String = offer.offerToken

    val trialDays: Int?
        get() = if (hasTrial) purchaseProduct.trialDays else null
    val trialPeriod: TrialPeriod?
        get() = if (hasTrial) purchaseProduct.trialPeriod else null

    companion object {

        fun formatBillingPeriod(pricingPhase: ProductDetails.PricingPhase, noAmount: Boolean): String {
            val billingPeriod = pricingPhase.billingPeriod
            // Drops the leading 'P' and the trailing unit letter. For example, "P3M" gives "3",
            // which is parsed to 3 and used as the plural count.
            val subscriptionType = billingPeriod.substring(1, billingPeriod.length - 1)
            val subscriptionCount = Integer.parseInt(subscriptionType)
            // The unit is the last character. Weeks ignore the count and use a single string, and
            // any other letter yields "_".
            val subscriptionPeriod = when (billingPeriod[billingPeriod.length - 1]) {
                'D' -> Core.getAppContext().resources.getQuantityString(R.plurals.amount_of_days, subscriptionCount, subscriptionCount)
                'W' -> Core.getAppContext().getString(R.string.week)
                'M' -> Core.getAppContext().resources.getQuantityString(R.plurals.amount_of_months, subscriptionCount, subscriptionCount)
                'Y' -> Core.getAppContext().resources.getQuantityString(R.plurals.amount_of_years, subscriptionCount, subscriptionCount)
                else -> "_"
            }

            // With noAmount, every "1" is removed and the result trimmed. For example, a "1 month"
            // plural becomes "month".
            return if (noAmount) subscriptionPeriod.replace("1", "").trim() else subscriptionPeriod
        }
    }

}
