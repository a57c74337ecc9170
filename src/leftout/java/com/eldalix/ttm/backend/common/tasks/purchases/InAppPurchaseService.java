package com.eldalix.ttm.backend.common.tasks.purchases;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;

import java.util.ArrayList;
import java.util.HashMap;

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
