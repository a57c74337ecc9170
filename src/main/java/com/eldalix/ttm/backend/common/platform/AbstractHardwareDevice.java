package com.eldalix.ttm.backend.common.platform;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;

import javax.annotation.Nonnull;

/**
 * Abstract class for platform to implement.
 */

public abstract class AbstractHardwareDevice {

    // ------------------------------------------------------------------
    // region Getters and setters

    /**
     * Get platform (ios/android)
     *
     * @return Platform (ios/android)
     */
    public abstract @Nonnull
    String getPlatform();

    /**
     * Get device manufacturer (Apple/Samsung/LG/...).
     *
     * @return Device manufacturer (Apple/Samsung/LG/...).
     */
    public abstract @Nonnull
    String getManufacturer();

    /**
     * Get OS version (9/10/iOS 11.1/...).
     *
     * @return OS version (9/10/iOS 11.1/...).
     */
    public abstract @Nonnull
    String getOsVersion();

    /**
     * Is tablet or phone?
     *
     * @return True, if device is a tablet.
     */
    public abstract boolean isTablet();

    /**
     * Does device have specific feature?
     *
     * @param platformSpecificFeature Name of a feature.
     * @return True if the OS has specific feature.
     */
    @ObjectiveCName("hasFeature:")
    public abstract boolean hasFeature(@Nonnull String platformSpecificFeature);

    /**
     * Get serial/device_id/UUID.
     *
     * @return Serial/device_id/UUID.
     */
    public abstract @Nonnull
    String getSerialNumber();

    /**
     * Get display density.
     *
     * @return Display density.
     */
    public abstract int getDisplayDensity();

    /**
     * Get device model (SM-G930F/G61/...).
     *
     * @return Device model (SM-G930F/G61/...).
     */
    public abstract @Nonnull
    String getModel();

    /**
     * Get device brand (Samsung/iPhone/...).
     *
     * @return Device brand (Samsung/iPhone/...).
     */
    public abstract @Nonnull
    String getBrand();

    /**
     * Get device type.
     *
     * @return Device type.
     */
    public abstract @Nonnull
    DeviceType getDeviceType();

    /**
     * Get the name the user knows this device by (shown to paired devices).
     *
     * @return Device name.
     */
    public abstract @Nonnull
    String getDeviceName();

    /**
     * Runs the callback once the device's information can be read; at once where the platform has
     * nothing to wait for.
     *
     * @param callback Called when the device is ready.
     */
    @ObjectiveCName("runWhenReady:")
    public void runWhenReady(@Nonnull SimpleCallback callback) {
        callback.onDone();
    }
}
