/*
 * Declares the callback for a device pairing request. Success delivers a security code and a
 * service name; failure delivers a RequestDevicePairingError.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError;

import javax.annotation.Nonnull;

public class DevicePairingCloudCode {

    public interface RequestDevicePairingCallback {
        void onSuccess(@Nonnull String securityCode, @Nonnull String serviceName);
        void onError(@Nonnull RequestDevicePairingError error);
    }

}
