package com.eldalix.ttm.backend.common.tasks.cloudaccount;

/**
 * getAccountType checks these in order: PREMIUM, then FREEMIUM, then TRIAL.
 */
public enum CloudAccountType {
    PREMIUM,
    FREEMIUM,
    TRIAL,
    /** Named by the home screen (rewards button); no account reads as this type. */
    PREMIUM_SMALL
}
