package com.eldalix.ttm.backend.common.tasks.battery;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Implemented by the platform. Battery registers its status receiver here once, from its
 * constructor.
 */
public interface BatteryPlatformInbound {

    /**
     * Registers the receiver of battery status updates.
     */
    @ObjectiveCName("startMonitoring:")
    void startMonitoring(@Nonnull BatteryPlatformOutbound listener);
}
