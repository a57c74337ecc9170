/*
 * Callback that hands one boolean result to its implementer through onResult.
 */
package com.eldalix.ttm.backend.common.core.callbacks;

public interface BoolCallback {
    void onResult(boolean value);
}
