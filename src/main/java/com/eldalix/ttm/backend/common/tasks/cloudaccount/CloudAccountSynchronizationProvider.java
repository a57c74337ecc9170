package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.dao.UserSubscriptionDao;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseSessionRefreshCallback;

/**
 * Syncs the cloud account by refreshing the current Parse session.
 */
public class CloudAccountSynchronizationProvider implements SynchronizationProvider {

    public final UserSubscriptionDao subscriptionDao = new UserSubscriptionDao();

    @Override
    public void execute(final SettableFuture future) {
        ParseCurrentUser parseCurrentUser = ParseCurrentUser.instance;
        // Read once, so the null check and the refresh use the same token.
        String sessionToken = parseCurrentUser.sessionToken;

        boolean sessionInitialized = sessionToken != null;

        // Without a token, the future fails with ParseException 206 "No session" and no network
        // call is made.
        if (sessionInitialized) {
            // The refreshed user data is the synced account; a failed refresh fails the item.
            IParseSessionRefreshCallback sessionCallback = (user, invalidated, exception) -> {
                if (exception != null) {
                    future.setException(exception);
                } else {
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
        return CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT;
    }
}
