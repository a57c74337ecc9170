package com.eldalix.ttm.backend.common.deeplinks;

/**
 * Opens the promo code activation with the code of the link.
 */
public class PromoCodeDeepLink extends DeepLink {

    public final String promoCode;

    public PromoCodeDeepLink(String promoCode) {
        this.promoCode = promoCode;
    }

    @Override
    public String toString() {
        return "PromoCodeDeepLink{" + promoCode + "}";
    }
}
