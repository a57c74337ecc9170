/*
 * A login callback whose two methods each read the shared receiver logger and then run throw null.
 * That raises a NullPointerException whenever either result is delivered.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.OtpLoginDataCallback;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

class ThrowingOtpLoginCallback implements OtpLoginDataCallback {
    @Override
    public final void onError(@Nonnull Exception e) {
        Logger logger = PairingRequestReceiver.logger;
        throw null;
    }

    @Override
    public final void onOtpGenerated(@Nonnull String deviceJid, @Nonnull String deviceName) {
        Logger logger = PairingRequestReceiver.logger;
        throw null;
    }
}
