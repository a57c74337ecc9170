package com.eldalix.ttm.backend.common.tasks.gifts;

/**
 * Why a premium gift could not be redeemed.
 */
public enum RedeemPremiumGiftError {
    ALREADY_PREMIUM,
    ALREADY_USED,
    INVALID_OR_NOT_FOUND,
    FAILED
}
