package com.eldalix.ttm.backend.common.core.callbacks;

import javax.annotation.Nullable;

/**
 * Calls an optional callback; a null callback is skipped.
 */
public final class Callbacks {

    private Callbacks() {
    }

    public static void call(@Nullable SimpleCallback callback) {
        if (callback != null) {
            callback.onDone();
        }
    }

    public static void call(@Nullable ErrorCallback callback, @Nullable Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
