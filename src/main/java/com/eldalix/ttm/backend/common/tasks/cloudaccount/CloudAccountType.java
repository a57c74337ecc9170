package com.eldalix.ttm.backend.common.tasks.cloudaccount;

/**
 * getAccountType checks these in order: PREMIUM, then FREEMIUM, then TRIAL.
 */
public enum CloudAccountType {
    PREMIUM,
    FREEMIUM,
    TRIAL
}
