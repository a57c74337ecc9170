package com.eldalix.ttm.backend.common.tasks.purchases;

import javax.annotation.Nullable;

/**
 * Result of verifying a store subscription with the cloud: an availability, or an error.
 */
public interface VerifyPurchaseForSubscriptionCallback {
    void onVerificationResult(@Nullable SubscriptionVerificationResult result, @Nullable Exception error);
}
