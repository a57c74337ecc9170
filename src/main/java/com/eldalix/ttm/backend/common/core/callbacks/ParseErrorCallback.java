/*
 * Callback that receives a possibly null ParseException; the ObjectiveCName annotation gives the
 * method its name in j2objc translation.
 */
package com.eldalix.ttm.backend.common.core.callbacks;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import javax.annotation.Nullable;

public interface ParseErrorCallback {
    @ObjectiveCName("onParseError:")
    void onParseError(@Nullable ParseException e);
}
