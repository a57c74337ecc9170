package com.eldalix.ttm.backend.common.core.callbacks;

/**
 * Reports that an operation has finished, without a result.
 */
public interface SimpleCallback {
    void onDone();

    /**
     * The Android screens' name for onDone.
     */
    default void onComplete() {
        onDone();
    }
}
