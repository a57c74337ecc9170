package com.eldalix.ttm.backend.common.tasks.pairing;

import javax.annotation.Nonnull;

/**
 * Callback for removing devices
 */
public interface RemoveDeviceCallback {
    /**
     * Called on success
     */
    void onResult(boolean requiresPairing);

    /**
     * Called on error
     * @param error error details
     */
    void onError(@Nonnull RemoveDeviceError error);
}
