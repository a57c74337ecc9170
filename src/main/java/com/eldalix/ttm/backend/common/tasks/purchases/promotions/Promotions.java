package com.eldalix.ttm.backend.common.tasks.purchases.promotions;

import javax.annotation.Nullable;

/**
 * The promotion waiting to be offered to the user, if any. A pending promo-code offer is the
 * active promotion (the one the main screen and pairing pass on).
 */
public class Promotions {

    private static final Promotions instance = new Promotions();

    public static Promotions getInstance() {
        return instance;
    }

    @Nullable
    private Promotion pendingPromotion;

    public void setPendingPromotion(@Nullable Promotion promotion) {
        pendingPromotion = promotion;
    }

    @Nullable
    public PromoCodePromotion getActivePromotion() {
        return pendingPromotion instanceof PromoCodePromotion ? (PromoCodePromotion) pendingPromotion : null;
    }
}
