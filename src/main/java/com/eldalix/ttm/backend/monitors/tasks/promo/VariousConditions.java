package com.eldalix.ttm.backend.monitors.tasks.promo;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;

/**
 * Conditions the app's offers and ads look at.
 */
public class VariousConditions {

    /**
     * When the last monitoring finished successfully (wall-clock milliseconds), 0 if none did.
     */
    public static long lastSuccessTimestamp = 0;

    /**
     * Ads are shown only to users without premium.
     */
    public static boolean areAdsAllowed() {
        return !CloudAccount.isCurrentPremium();
    }
}
