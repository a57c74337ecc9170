package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A log-in result handed on to an ErrorCallback: null on success, else an exception naming the
 * error. kind names the call site.
 */
public final class ErrorCallbackWrapper implements CloudAccountLogInCallback {

    public final ErrorCallback callback;
    public final int kind;

    public ErrorCallbackWrapper(@Nonnull ErrorCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onLogInResult(@Nullable CloudAccountLogInError loginError) {
        callback.onError(loginError != null ? new Exception("log in failed: " + loginError) : null);
    }
}
