package com.eldalix.ttm.backend.common.tasks.purchases;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;

import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * Reads the remote config once, at construction.
 */
public class InAppPurchaseService {

    public final RemoteConfig remoteConfig;

    @Nonnull
    public InAppPurchaseService() {
        this.remoteConfig = TTMonitorApp.getInstance().getRemoteConfig();
    }

    public final void logPremiumActivated() {
        // Nothing is logged when analytics are disabled in the app config.
        if (!TTMonitorApp.getInstance().appConfig.analyticsDisabled) {
            // The free time is divided by 3,600,000 ms per hour, so 5,400,000 becomes 1.5.
            AnalyticsEventLogger analyticsEventLogger = AnalyticsEventLogger.getInstance();
            // Remaining trial time in hours
            Float trialTimeRemaining = CloudAccount.getCurrentAccount().getFreeTime() / 3600000F;
            HashMap<String, Object> params = new HashMap<>();
            params.put("trial_time_remaining", trialTimeRemaining);
            analyticsEventLogger.eventLogger.logEvent("premium_activated", params);
        }
    }
}
