package com.eldalix.ttm.backend.common.core.callbacks;

import javax.annotation.Nullable;

/**
 * Result of a cloud function read into a value: exactly one of value and error is non-null.
 */
public interface CloudCodeCallback<T> {
    void onResult(@Nullable T value, @Nullable Exception error);
}
