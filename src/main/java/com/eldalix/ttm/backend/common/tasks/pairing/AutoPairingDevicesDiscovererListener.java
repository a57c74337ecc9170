/*
 * Receives changes to an AutoPairingDevicesDiscoverer's device list: a general change, an
 * addition, or the removal of the entry at an index. Each call passes the discoverer so its
 * devices can be read.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface AutoPairingDevicesDiscovererListener {

    @ObjectiveCName("onDevicesChanged:")
    void onDevicesChanged(@Nonnull AutoPairingDevicesDiscoverer instance);

    @ObjectiveCName("onDeviceRemoved:index:")
    void onDeviceRemoved(@Nonnull AutoPairingDevicesDiscoverer instance, int index);

    @ObjectiveCName("onDeviceAdded:")
    void onDeviceAdded(@Nonnull AutoPairingDevicesDiscoverer instance);

}
