package com.eldalix.ttm.backend.common.tasks.referrals;

import com.eldalix.ttm.backend.common.core.UserDefaults;

/**
 * Referrals between families. The referral id this device received is kept in {@link #storage}
 * under "receivedReferralId" and sent with the sign up.
 */
public class Referrals {

    private static Referrals instance;

    public static synchronized Referrals getInstance() {
        if (instance == null) {
            instance = new Referrals();
        }
        return instance;
    }

    public final UserDefaults storage = UserDefaults.getInstance();
}
