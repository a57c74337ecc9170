package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSyncState {
    /**
     * The map is stored as passed, without a copy.
     */
    public final HashMap<CloudAccountSyncItem, Boolean> itemStates;

    public DeviceSyncState(HashMap<CloudAccountSyncItem, Boolean> itemStates) {
        this.itemStates = itemStates;
    }

    /**
     * Reads the getSyncState result: one boolean per item key, true when this device has synced
     * the item. Keys of items this app does not sync are dropped.
     */
    public static DeviceSyncState fromJson(JSONObject json) throws JSONException {
        HashMap<CloudAccountSyncItem, Boolean> itemStates = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            CloudAccountSyncItem item = CloudAccountSyncItem.fromServerValue(key);
            if (item != null) {
                itemStates.put(item, json.getBoolean(key));
            }
        }
        return new DeviceSyncState(itemStates);
    }
}
