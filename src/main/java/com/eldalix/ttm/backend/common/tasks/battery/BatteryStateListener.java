package com.eldalix.ttm.backend.common.tasks.battery;

import javax.annotation.Nonnull;

/**
 * Listens to {@link Battery}: every new status, and the low-battery alert of a discharge cycle.
 */
public interface BatteryStateListener {

    void onStatusChanged(@Nonnull BatteryStatus status);

    void onChargingStateChanged();
}
