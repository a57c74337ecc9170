package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Hands the error (or null) on to the wrapped callback; kind names the call site.
 */
public final class ErrorCallbackWrapper implements ErrorCallback {

    public final ErrorCallback callback;
    public final int kind;

    public ErrorCallbackWrapper(@Nonnull ErrorCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onError(@Nullable Exception e) {
        callback.onError(e);
    }
}
