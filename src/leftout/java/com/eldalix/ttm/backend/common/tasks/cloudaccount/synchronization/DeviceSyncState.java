package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import java.util.HashMap;

public class DeviceSyncState {
    /**
     * The map is stored as passed, without a copy.
     */
    public final HashMap<CloudAccountSyncItem, Boolean> itemStates;

    public DeviceSyncState(HashMap<CloudAccountSyncItem, Boolean> itemStates) {
        this.itemStates = itemStates;
    }
}
