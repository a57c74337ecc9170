package com.eldalix.ttm.backend.common.deeplinks;

import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion;

import javax.annotation.Nullable;

/**
 * Shows an offer; the promotion is null when the link named none the app knows.
 */
public class PromotionDeepLink extends DeepLink {

    @Nullable
    public final Promotion promotion;

    public PromotionDeepLink(@Nullable Promotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public String toString() {
        return "PromotionDeepLink{" + promotion + "}";
    }
}
