/*
 * Notified with the current user whose Parse session has been invalidated.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.google.j2objc.annotations.ObjectiveCName;

public interface SessionInvalidationListener {

    @ObjectiveCName("onSessionInvalidated:")
    void onSessionInvalidated(ParseCurrentUser parseCurrentUser);
}
