package com.eldalix.android.ttmonitor.extensions

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/** The product this purchase is for (a subscription purchase holds one). */
fun Purchase.getProductId(): String = products.first()

/** The phase the subscription renews at: the last of the offer's pricing phases. */
val ProductDetails.SubscriptionOfferDetails.finalPricingPhase: ProductDetails.PricingPhase
    get() = pricingPhases.pricingPhaseList.last()

/** Whether the offer starts with a free phase. */
fun hasFreeTrial(basePlanOffer: ProductDetails.SubscriptionOfferDetails): Boolean =
    basePlanOffer.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }

fun isTrialOffer(offer: ProductDetails.SubscriptionOfferDetails): Boolean = hasFreeTrial(offer)

/**
 * "product.basePlan" for a base plan (e.g. "subscription_premium.p1y"), "product.basePlan#offer" for
 * an offer on it.
 */
fun offerProductId(productDetails: ProductDetails, basePlanOffer: ProductDetails.SubscriptionOfferDetails): String {
    val basePlanId = "${productDetails.productId}.${basePlanOffer.basePlanId}"
    return basePlanOffer.offerId?.let { "$basePlanId#$it" } ?: basePlanId
}
