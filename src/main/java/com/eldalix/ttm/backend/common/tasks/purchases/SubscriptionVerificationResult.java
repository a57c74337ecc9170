package com.eldalix.ttm.backend.common.tasks.purchases;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * userId may be null with any availability; the constructor does not check how the two fields pair
 * up.
 */
public class SubscriptionVerificationResult {

    public enum Availability {
        /** The subscription is available to use */
        available,

        /** Same account as local. */
        belongsToMe,

        /** The subscription belongs to another user */
        belongsToUser,

        /** No active subscription was found. */
        noActiveSubscription
    }

    @Nonnull
    public final SubscriptionVerificationResult.Availability availability;

    @Nullable
    public final String userId;

    public SubscriptionVerificationResult(@Nonnull SubscriptionVerificationResult.Availability subscriptionAvailability, @Nullable String userId) {
        this.availability = subscriptionAvailability;
        this.userId = userId;
    }

}
