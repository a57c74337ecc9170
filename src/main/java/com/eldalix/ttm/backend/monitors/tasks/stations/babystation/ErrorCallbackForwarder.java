/*
 * Passes each error, unchanged, to the startup error callback given at construction.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

public final class ErrorCallbackForwarder implements ErrorCallback {
    public final Object callback;

    public ErrorCallbackForwarder(StartupErrorCallback startupErrorCallback) {
        this.callback = startupErrorCallback;
    }

    @Override
    public final void onError(Exception exc) {
        ((ErrorCallback) this.callback).onError(exc);
    }
}
