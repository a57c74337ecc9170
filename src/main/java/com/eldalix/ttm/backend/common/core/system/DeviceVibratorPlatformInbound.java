/*
 * Platform vibration control; DeviceVibrator checks isRunning before calling start or stop.
 */
package com.eldalix.ttm.backend.common.core.system;

public interface DeviceVibratorPlatformInbound {

    void start();
    void stop();
    boolean isRunning();
}
