/*
 * Pairs one sync item with optional JSON data; both fields are public, may be reassigned, and json
 * may be null.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

public class CloudAccountSyncItemRequest {
    public CloudAccountSyncItem item;
    public JSONObject json;

    public CloudAccountSyncItemRequest(@Nonnull CloudAccountSyncItem item, @Nullable JSONObject json) {
        this.item = item;
        this.json = json;
    }
}
