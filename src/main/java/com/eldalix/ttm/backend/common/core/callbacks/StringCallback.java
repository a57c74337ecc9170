/*
 * Callback that receives one non-null string value through onValue.
 */
package com.eldalix.ttm.backend.common.core.callbacks;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface StringCallback {
    @ObjectiveCName("onValue:")
    void onValue(@Nonnull String value);
}
