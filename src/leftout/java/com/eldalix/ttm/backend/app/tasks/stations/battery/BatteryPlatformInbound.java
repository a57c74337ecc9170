package com.eldalix.ttm.backend.app.tasks.stations.battery;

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
    @ObjectiveCName("registerNew:")
    void register(@Nonnull BatteryPlatformOutbound listener);
}
