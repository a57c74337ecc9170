/*
 * Allows the device vibrator only when the session's user defaults have vibrateOnBackgroundEnabled
 * set and background monitoring is enabled in its settings. Both are read on each call, so later
 * setting changes take effect.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.system.DeviceVibrator;

public final class VibrateOnBackgroundCondition implements DeviceVibrator.VibratorEnabledCondition {

    public final ParentToBabySession session;

    public VibrateOnBackgroundCondition(ParentToBabySession session) {
        this.session = session;
    }

    @Override
    public boolean isEnabled() {
        ParentStationSettings settings = session.settings;
        return settings.userDefaults.getBoolean("vibrateOnBackgroundEnabled") && settings.isBackgroundMonitoringEnabled();
    }
}
