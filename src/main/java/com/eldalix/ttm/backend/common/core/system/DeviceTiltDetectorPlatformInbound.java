package com.eldalix.ttm.backend.common.core.system;

import javax.annotation.Nonnull;

public interface DeviceTiltDetectorPlatformInbound {
    /**
     * Must return UNKNOWN rather than null when the tilt cannot be read.
     */
    @Nonnull
    DeviceTiltState getTiltState();

    /** Starts reading the sensor; until then the state is UNKNOWN. */
    void start();
    void stop();
    boolean isActive();
}
