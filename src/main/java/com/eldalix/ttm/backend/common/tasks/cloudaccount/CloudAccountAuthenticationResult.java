/*
 * Parses the authentication part of a login answer: a session token and the sync items the server
 * marks as needing new data. It then turns these into sync requests in the configured item order.
 * handleLogInResult builds it from the response's "result" object and uses both parts.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItemRequest;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class CloudAccountAuthenticationResult {

    static {
        TMLog.getLogger(CloudAccountAuthenticationResult.class, LogLevel.info.level);
    }

    /**
     * Holds only keys known to CloudAccountSyncItem. Each value wraps the server's entry under its
     * own key, e.g. key "k" with value v becomes {"k": v}.
     */
    public HashMap<CloudAccountSyncItem, JSONObject> requiredSyncData;
    public String sessionToken;

    public CloudAccountAuthenticationResult(JSONObject response) throws Exception {
        // An absent value, or one that is not an object, gives null and leaves the map empty.
        JSONObject resultRequiredSyncData = response.optJSONObject("requiredSyncData");
        HashMap<CloudAccountSyncItem, JSONObject> resultRequiredSyncDataTransformed = new HashMap<CloudAccountSyncItem, JSONObject>();

        if (resultRequiredSyncData != null) {
            for (Iterator<String> iter = resultRequiredSyncData.keys(); iter.hasNext();) {
                String syncItemKey = iter.next();
                CloudAccountSyncItem syncItem = CloudAccountSyncItem.fromServerValue(syncItemKey);
                // Keys that fromServerValue cannot map are dropped.
                if (syncItem != null) {
                    JSONObject syncItemData = new JSONObject();
                    syncItemData.put(syncItemKey, resultRequiredSyncData.get(syncItemKey));
                    resultRequiredSyncDataTransformed.put(syncItem, syncItemData);
                }
            }
        }

        // Throws if the token is missing, so the whole constructor fails for a login answer
        // without one.
        String sessionToken = response.getString("sessionToken");

        this.sessionToken = sessionToken;
        this.requiredSyncData = resultRequiredSyncDataTransformed;
    }

    /**
     * Considers the configured sync items in their order (the cloud account, then the app's own
     * items, e.g. avatars, lullabies and commands if enabled). Required data for other items is
     * ignored. For example, with required={AVATARS}, requireAll=false gives only AVATARS. With
     * true and lullabies on, it gives CLOUD_ACCOUNT(null), AVATARS(data), LULLABIES(null).
     */
    public final ArrayList<CloudAccountSyncItemRequest> buildSyncRequests(boolean requireAll) {
        Set<CloudAccountSyncItem> requiredSyncItems = requiredSyncData.keySet();
        ArrayList<CloudAccountSyncItemRequest> resyncRequests = new ArrayList<CloudAccountSyncItemRequest>();
        // A copy of the configured items, kept in their configured order.
        ArrayList<CloudAccountSyncItem> itemsToRequest = new ArrayList<CloudAccountSyncItem>(CommonCloudAccountSyncItemConfiguration.instance.getSyncItems());

        for (CloudAccountSyncItem cloudAccountSyncItem : itemsToRequest) {
            // A lookup in the HashMap's key set, so it relies on the items' equals and hashCode.
            boolean newDataRequired = requiredSyncItems.contains(cloudAccountSyncItem);

            if (newDataRequired) {
                resyncRequests.add(new CloudAccountSyncItemRequest(cloudAccountSyncItem, requiredSyncData.get(cloudAccountSyncItem)));
            } else if (requireAll) {
                // Items the server did not name are added with null data, and only when requireAll
                // is set.
                resyncRequests.add(new CloudAccountSyncItemRequest(cloudAccountSyncItem, null));
            }
        }

        return resyncRequests;
    }
}
