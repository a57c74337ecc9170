package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import org.json.JSONObject;

/**
 * This receives the JSON result of a synchronization call.
 */
public interface JSONObjectSynchronizationProvider {
    void onResult(JSONObject json);
}
