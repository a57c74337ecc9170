package com.eldalix.ttm.backend.common.tasks.purchases;

import com.eldalix.android.ttmonitor.ui.activity_log.ErrorResultHandler;
import com.eldalix.android.ttmonitor.ui.parent_station.CallbackAdapter;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.cache.MemoryCache;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the remote config once, at construction.
 */
public class InAppPurchaseService {

    public final RemoteConfig remoteConfig;

    @Nonnull
    public InAppPurchaseService() {
        this.remoteConfig = CommonApp.getInstance().getRemoteConfig();
    }

    public final void logPremiumActivated() {
        // Nothing is logged when analytics are disabled in the app config.
        if (!CommonConfiguration.getInstance().analyticsDisabled) {
            // The free time is divided by 3,600,000 ms per hour, so 5,400,000 becomes 1.5.
            AnalyticsEventLogger analyticsEventLogger = AnalyticsEventLogger.getInstance();
            // Remaining trial time in hours
            Float trialTimeRemaining = CloudAccount.getCurrentAccount().getFreeTime() / 3600000F;
            HashMap<String, Object> params = new HashMap<>();
            params.put("trial_time_remaining", trialTimeRemaining);
            analyticsEventLogger.inbound.logEvent("premium_activated", params);
        }
    }

    /**
     * Asks the cloud which products the platform offers with the given promotions. A cached answer
     * for the function name short-circuits the call; successful answers are cached for 30 minutes.
     */
    public void getAvailableInAppPurchases(@Nonnull List<String> promotions, @Nonnull String platform, @Nonnull GetAvailableInAppPurchasesCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("promotions", new JSONArray(promotions));
        params.put("platform", platform);
        JSONObject cached = MemoryCache.getInstance().get("getAvailableInAppPurchases");
        if (cached != null) {
            parseAvailableInAppPurchases(cached, callback);
        } else {
            ParseCloud.callFunction("getAvailableInAppPurchases", params, new CallbackAdapter(this, 15, callback), true);
        }
    }

    /**
     * Has the cloud check a store subscription purchase. The answer's "result.availability" (available,
     * belongsToUser, noActiveSubscription, belongsToMe) and "result.userEmail" make the result; an unknown
     * availability gives a null result, a failed call or a missing "result" an error.
     */
    public void verifyAndroidSubscription(@Nonnull String purchaseToken, @Nonnull String productId, @Nonnull String packageName, @Nonnull VerifyPurchaseForSubscriptionCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("purchaseToken", purchaseToken);
        params.put("productId", productId);
        params.put("packageName", packageName);
        ParseCloud.callFunction("verifyAndroidSubscription", params, (response, e) -> {
            if (e != null) {
                callback.onVerificationResult(null, new Exception("Verification failed"));
                return;
            }
            SubscriptionVerificationResult info = null;
            try {
                JSONObject result = response.getJSONObject("result");
                try {
                    String availability = result.getString("availability");
                    String userEmail = result.optString("userEmail");
                    for (SubscriptionVerificationResult.Availability value : SubscriptionVerificationResult.Availability.values()) {
                        if (value.name().equals(availability)) {
                            info = new SubscriptionVerificationResult(value, userEmail);
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            } catch (JSONException jsonException) {
                callback.onVerificationResult(null, jsonException);
                return;
            }
            callback.onVerificationResult(info, null);
        }, true);
    }

    /**
     * Redeems a promo code in the cloud. On success the code joins the "used_codes" cloud setting and the
     * callback hears the result once that is synced; a refusal gives its RedeemCodeError.
     */
    public void redeemCode(@Nonnull String code, @Nonnull RedeemCodeCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        ParseCloud.callFunction("redeemCode", params, (response, e) -> {
            if (e == null) {
                AnalyticsEventLogger.getInstance().logEvent("free_promotion", params);
                CloudSettings cloudSettings = AppSession.getInstance().cloudSettings;
                JSONArray usedCodes;
                // A missing setting reads as "[]"; stored text that is no JSON array is replaced by an
                // empty array, so earlier entries are lost on the next write.
                try {
                    usedCodes = new JSONArray(MoreObjects.firstNonNull(cloudSettings.getString("used_codes"), "[]"));
                } catch (JSONException jsonException) {
                    usedCodes = new JSONArray();
                }
                // A linear scan keeps "used_codes" free of duplicates when a code is redeemed again.
                boolean alreadyUsed = false;
                for (int i = 0; i < usedCodes.length(); i++) {
                    alreadyUsed |= code.equals(usedCodes.optString(i));
                }
                if (!alreadyUsed) {
                    usedCodes.put(code);
                }
                cloudSettings.putString("used_codes", usedCodes.toString());
                // The callback hears the result only after the updated used-code list is synced.
                cloudSettings.syncToServer(new ErrorResultHandler(3, (ErrorCallback) syncError -> {
                    callback.onRedeemCodeResult(syncError != null ? RedeemCodeError.FAILED : null);
                    // Logged whether or not the sync failed, with empty params.
                    AnalyticsEventLogger.getInstance().logEvent("premium_activated", new HashMap<>());
                }));
                return;
            }
            // Known server messages map to their errors; any other message, or none, gives FAILED.
            callback.onRedeemCodeResult(switch (String.valueOf(e.getMessage())) {
                case "code_already_used" -> RedeemCodeError.CODE_ALREADY_USED;
                case "unknown_code" -> RedeemCodeError.UNKNOWN_CODE;
                case "expired" -> RedeemCodeError.EXPIRED;
                case "subscription_already_active" -> RedeemCodeError.SUBSCRIPTION_ALREADY_ACTIVE;
                default -> RedeemCodeError.FAILED;
            });
        }, true);
    }

    /**
     * Reads the getAvailableInAppPurchases answer: the products of its "result" array, leaving out
     * entries that are no product. A malformed answer is passed on as the error.
     */
    public static void parseAvailableInAppPurchases(@Nonnull JSONObject response, @Nonnull GetAvailableInAppPurchasesCallback callback) {
        ArrayList<PurchaseProduct> products = new ArrayList<>();
        try {
            JSONArray result = response.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject json = result.optJSONObject(i);
                PurchaseProduct product = json == null ? null : PurchaseProduct.fromJson(json);
                if (product != null) {
                    products.add(product);
                }
            }
        } catch (JSONException e) {
            callback.onResult(null, e);
            return;
        }
        callback.onResult(products, null);
    }
}
