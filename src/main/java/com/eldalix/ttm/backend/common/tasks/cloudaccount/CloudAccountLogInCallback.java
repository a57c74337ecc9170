/*
 * Hears how a log-in ended: null means logged in, otherwise the error tells why.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

public interface CloudAccountLogInCallback {

    @ObjectiveCName("onLogInResult:")
    void onLogInResult(@Nullable CloudAccountLogInError loginError);
}
