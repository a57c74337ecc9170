package com.eldalix.ttm.backend.common.tasks.purchases.promotions;

/**
 * Offer to a friend invited through a referral id.
 */
public class InviteFriendPromotion extends Promotion {

    public final String referralId;

    public InviteFriendPromotion(String referralId) {
        this.referralId = referralId;
    }
}
