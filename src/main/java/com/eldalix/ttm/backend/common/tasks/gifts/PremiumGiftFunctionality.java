package com.eldalix.ttm.backend.common.tasks.gifts;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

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

    /**
     * Redeems the premium gift of the given referral in the cloud.
     */
    public void redeemPremiumGift(@Nonnull String referralId, @Nonnull RedeemPremiumGiftCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("referralId", referralId);
        activate("redeemPremiumGift", params, callback);
    }

    /**
     * Calls a cloud function that grants Premium. On success the cloud account is synced and the callback
     * hears null; a refusal gives its RedeemPremiumGiftError, any other error FAILED.
     */
    public static void activate(String function, Map<String, Object> params, RedeemPremiumGiftCallback callback) {
        ParseCloud.callFunction(function, params, (response, e) -> {
            if (e == null) {
                CloudAccountSyncManager.instance.syncItem(CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT, null);
                callback.onRedeemResult(null);
                return;
            }
            callback.onRedeemResult(switch (String.valueOf(e.getMessage())) {
                case "subscription_already_active" -> RedeemPremiumGiftError.ALREADY_PREMIUM;
                case "code_already_used" -> RedeemPremiumGiftError.ALREADY_USED;
                case "unknown_code", "expired" -> RedeemPremiumGiftError.INVALID_OR_NOT_FOUND;
                default -> RedeemPremiumGiftError.FAILED;
            });
        }, true);
    }
}
