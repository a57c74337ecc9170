package com.eldalix.ttm.backend.common.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Callback with the result of pairing code generation.
 */
public interface IGeneratePairingCodeCallback {
    /**
     * @param pairingCode New pairing code
     */
    @ObjectiveCName("onSuccess:")
    void onSuccess(String pairingCode);

    /**
     * Reports a failed pairing code generation.
     */
    @ObjectiveCName("onError:")
    void onError(Exception e);
}
