/*
 * Callback for requestOtp: receives a generated auth id and one-time password, or an error.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import javax.annotation.Nonnull;

public interface OtpLoginDataCallback {
    void onOtpGenerated(@Nonnull String authId, @Nonnull String otp);

    void onError(@Nonnull Exception err);
}
