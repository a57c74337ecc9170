package com.eldalix.ttm.backend.common.tasks.battery;

import javax.annotation.Nonnull;

/**
 * Receives the battery readings the platform measures.
 */
public interface BatteryPlatformOutbound {

    void onMeasured(@Nonnull BatteryStatus status);
}
