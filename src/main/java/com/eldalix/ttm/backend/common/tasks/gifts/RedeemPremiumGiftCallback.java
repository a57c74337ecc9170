package com.eldalix.ttm.backend.common.tasks.gifts;

import javax.annotation.Nullable;

/**
 * Result of redeeming a premium gift; a null error means it was redeemed.
 */
public interface RedeemPremiumGiftCallback {
    void onRedeemResult(@Nullable RedeemPremiumGiftError error);
}
