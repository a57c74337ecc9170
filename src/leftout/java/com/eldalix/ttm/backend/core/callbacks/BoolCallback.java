package com.eldalix.ttm.backend.core.callbacks;

/**
 * Delivers one boolean result through onResult.
 */
public interface BoolCallback {
    void onResult(boolean value);
}
