package com.eldalix.ttm.backend.common.tasks.purchases.promotions;

/**
 * Premium given as a gift by the user behind the referral id.
 */
public class PremiumGiftPromotion extends Promotion {

    public final String referralId;

    public PremiumGiftPromotion(String referralId) {
        this.referralId = referralId;
    }
}
