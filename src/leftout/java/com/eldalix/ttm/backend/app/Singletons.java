/*
 * Gives callers one class through which to reach the shared battery and cloud account sync manager
 * instances.
 */
package com.eldalix.ttm.backend.app;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.app.tasks.stations.battery.Battery;

public class Singletons {

    /**
     * Copies the reference when Singletons is initialized, so a later reassignment of
     * Battery.instance is not seen here.
     */
    public static final Battery battery = Battery.instance;
    public static final CloudAccountSyncManager cloudAccountSyncManager = CloudAccountSyncManager.instance;
}
