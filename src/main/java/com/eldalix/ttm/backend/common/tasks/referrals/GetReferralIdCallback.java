package com.eldalix.ttm.backend.common.tasks.referrals;

import javax.annotation.Nonnull;

/**
 * The user's referral id from the cloud, or why it could not be had.
 */
public interface GetReferralIdCallback {
    void onSuccess(@Nonnull String referralId);

    void onError(@Nonnull Exception error);
}
