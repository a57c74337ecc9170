/*
 * Callback whose onError receives a ParseException that may be null.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import javax.annotation.Nullable;

public interface ParseExceptionCallback {
    void onError(@Nullable ParseException ex);
}
