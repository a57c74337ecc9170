/*
 * Hears how a reset request ended: null on success, failed when the request raised an error.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

public interface CloudAccountResetPasswordCallback {
    @ObjectiveCName("onResetPasswordResult:")
    void onResetPasswordResult(@Nullable CloudAccountResetPasswordError resetPasswordError);
}
