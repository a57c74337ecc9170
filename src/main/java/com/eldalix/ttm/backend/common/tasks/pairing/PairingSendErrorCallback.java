package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

/**
 * Reports the end of a cloud step of a device removal to its RemoveDeviceCallback: no error is a
 * removal done, an error a failed one. Written from its callers (DeviceRemovalCallback kind 1,
 * unpairing another family's device).
 */
public final class PairingSendErrorCallback implements ErrorCallback {

    public final int kind;
    public final RemoveDeviceCallback callback;

    public PairingSendErrorCallback(int kind, RemoveDeviceCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        if (e != null) {
            callback.onError(RemoveDeviceError.FAILED);
        } else {
            callback.onResult(true);
        }
    }
}
