package com.eldalix.ttm.backend.common.core.callbacks;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

/**
 * The exception may be null, so implementations must check before using it.
 */
public interface ErrorCallback {
    /**
     * Sets the selector name used for the Objective-C translation.
     */
    @ObjectiveCName("onError:")
    void onError(@Nullable Exception e);

    /**
     * The platform classes' name for onError.
     */
    default void onResult(@Nullable Exception e) {
        onError(e);
    }

    /**
     * The Android panels' name for onError.
     */
    default void onComplete(@Nullable Exception e) {
        onError(e);
    }
}
