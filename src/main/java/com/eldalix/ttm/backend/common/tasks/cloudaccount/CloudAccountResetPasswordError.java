package com.eldalix.ttm.backend.common.tasks.cloudaccount;

/**
 * Why a password reset request failed.
 */
public enum CloudAccountResetPasswordError {
    failed
}
