/*
 * Single-method callback that hands an Exception to the implementer through onError.
 */
package com.eldalix.ttm.backend.common.audio;

public interface SimpleAudioManagerCallback {
    void onError(Exception e);
}
