package com.eldalix.ttm.backend.common.scheduler;

import com.eldalix.ttm.backend.common.core.UserDefaults;

/**
 * The stored choices of scheduled monitoring; "scheduledMonitoring" tells whether it is switched
 * on.
 */
public class ScheduledMonitoringManager {

    public final UserDefaults preferences = UserDefaults.getInstance();
}
