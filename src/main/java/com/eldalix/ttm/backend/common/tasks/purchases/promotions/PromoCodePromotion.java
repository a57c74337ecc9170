package com.eldalix.ttm.backend.common.tasks.purchases.promotions;

/**
 * Offer that is redeemed with a promo code.
 */
public class PromoCodePromotion extends Promotion {

    public final String code;
    public final PromoCodeType promoCodeType;

    public PromoCodePromotion(String code, PromoCodeType promoCodeType) {
        this.code = code;
        this.promoCodeType = promoCodeType;
    }
}
