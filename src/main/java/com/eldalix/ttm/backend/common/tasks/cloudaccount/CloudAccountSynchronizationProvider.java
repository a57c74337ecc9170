/*
 * Acts as the provider for the CLOUD_ACCOUNT item. execute needs a loaded session token, has the
 * current Parse user refresh with it, and completes the given future with null or with the error.
 * On success the user's "subscription" map, when present, replaces the stored row for its platform
 * and clears CloudAccount.premiumCache, so isPremium reflects the stored expiration.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.dao.UserSubscriptionDao;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription;
import com.eldalix.ttm.backend.common.database.model.DbUserSubscription;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseSessionRefreshCallback;
import com.eldalix.ttm.backend.common.tasks.purchases.ParseUserSubscription;

import java.util.Map;

import org.json.JSONObject;

/**
 * Syncs the cloud account by refreshing the current Parse session, and stores the account's
 * subscription the refreshed user carries.
 */
public class CloudAccountSynchronizationProvider implements SynchronizationProvider {

    public final UserSubscriptionDao subscriptionDao = new UserSubscriptionDao();

    @Override
    public void execute(final SettableFuture future) {
        ParseCurrentUser parseCurrentUser = ParseCurrentUser.instance;
        String sessionToken = parseCurrentUser.sessionToken;

        // Without a token the item fails at once with ParseException 206 ("No session"), and no
        // request is made.
        boolean sessionInitialized = sessionToken != null;

        if (sessionInitialized) {
            // The refreshed user data is the synced account; a failed refresh fails the item.
            IParseSessionRefreshCallback sessionCallback = (user, invalidated, exception) -> {
                if (exception != null) {
                    future.setException(exception);
                } else {
                    // The account's subscription replaces the stored one of its platform.
                    Object value = user.data.get("subscription");
                    // With no subscription map, or a value of another type, nothing is stored, yet
                    // the sync still succeeds.
                    if (value instanceof Map) {
                        ParseUserSubscription subscription = new ParseUserSubscription(new JSONObject((Map<?, ?>) value));
                        // Deleting before persisting leaves one row per platform from this path,
                        // e.g. a newer subscription for the same platform replaces the older row.
                        subscriptionDao.database.deleteWhere(DbUserSubscription.class, BaseDbUserSubscription.platform.eq(subscription.platform));
                        DbUserSubscription row = new DbUserSubscription();
                        row.set(BaseDbUserSubscription.platform, subscription.platform);
                        row.set(BaseDbUserSubscription.type, subscription.type);
                        // Stored in epoch milliseconds, the unit isPremium compares with the
                        // current time.
                        row.set(BaseDbUserSubscription.expirationDate, subscription.expirationDate.date.getTime());
                        subscriptionDao.database.persist(row);
                        // Clearing the cache makes the next isPremium read this row; a cached true
                        // would otherwise stay in force.
                        CloudAccount.premiumCache = null;
                    }
                    future.set(null);
                }
            };
            if (sessionToken != null) {
                parseCurrentUser.refreshSession(sessionToken, sessionCallback);
            } else {
                sessionCallback.onRefreshed(null, true, new ParseException(206, "No session"));
            }
        } else {
            // Failing anyway
            future.setException(new ParseException(206, "No session"));
        }
    }

    @Override
    public CloudAccountSyncItem getSyncItem() {
        // The same item that synchronizeCloudAccount(true) sends a sync request for.
        return CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT;
    }
}
