package com.eldalix.ttm.backend.common.deeplinks;

/**
 * Opens the screen for sending premium as a gift.
 */
public class PremiumGiftOfferDeepLink extends DeepLink {

    @Override
    public String toString() {
        return "PremiumGiftOfferDeepLink";
    }
}
