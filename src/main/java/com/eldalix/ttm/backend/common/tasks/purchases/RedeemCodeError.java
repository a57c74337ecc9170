package com.eldalix.ttm.backend.common.tasks.purchases;

/**
 * Why a promo code was not redeemed. The billing listeners branch on the ordinal: 0 counts as
 * restored, 1, 2 and 4 as cancelled, 3 as failed.
 */
public enum RedeemCodeError {
    SUBSCRIPTION_ALREADY_ACTIVE,
    CODE_ALREADY_USED,
    UNKNOWN_CODE,
    FAILED,
    EXPIRED
}
