package com.eldalix.ttm.backend.common.tasks.gifts;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;

/**
 * Sending premium as a gift. The remote configuration switches the feature on ("premium_gift_enabled");
 * without that value it is unavailable.
 */
public class PremiumGiftFunctionality {

    private static PremiumGiftFunctionality instance;

    public static synchronized PremiumGiftFunctionality getInstance() {
        if (instance == null) {
            instance = new PremiumGiftFunctionality();
        }
        return instance;
    }

    public final RemoteConfig remoteConfig = CommonApp.getInstance().getRemoteConfig();

    public boolean isAvailable() {
        return remoteConfig.getValues().getBoolean("premium_gift_enabled", false);
    }
}
