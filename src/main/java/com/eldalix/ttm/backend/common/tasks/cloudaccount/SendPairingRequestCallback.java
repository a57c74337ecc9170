/*
 * Receives a pairing request's outcome as a nullable RequestDevicePairingError.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import javax.annotation.Nullable;

public interface SendPairingRequestCallback {
    void onResult(@Nullable RequestDevicePairingError requestDevicePairingError);
}
