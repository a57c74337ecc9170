/*
 * Reports the end of a session refresh: the resulting user, whether the session was invalidated,
 * and any error. Both the user and the exception may be null.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.callbacks;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import javax.annotation.Nullable;

public interface IParseSessionRefreshCallback {
    @ObjectiveCName("onRefreshed:didInvalidate:withError:")
    void onRefreshed(@Nullable ParseCurrentUser user, boolean invalidated, @Nullable ParseException exception);
}
