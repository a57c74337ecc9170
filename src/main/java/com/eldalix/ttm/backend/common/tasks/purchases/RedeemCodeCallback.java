package com.eldalix.ttm.backend.common.tasks.purchases;

import javax.annotation.Nullable;

/**
 * Result of redeeming a promo code; a null error means it was redeemed.
 */
public interface RedeemCodeCallback {
    void onRedeemCodeResult(@Nullable RedeemCodeError error);
}
