package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.OtpLoginDataCallback;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Holds the request fields until OTP login data exists, then sends the pairing request with that
 * data included.
 */
public class OtpPairingRequestCallback implements OtpLoginDataCallback {
    public final PbComm.PairingType pairingType;
    public final PbComm.PairingSource pairingSource;
    public final String requestId;
    public final String familyName;
    public final String deviceName;
    public final String accountId;
    public final Jid targetJID;
    public final ErrorCallback callback;

    public OtpPairingRequestCallback(PairingRequestSender sender, PbComm.PairingType pairingType, PbComm.PairingSource pairingSource,
            String requestId, String familyName, String deviceName, String accountId, Jid targetJID, ErrorCallback callback) {
        this.pairingType = pairingType;
        this.pairingSource = pairingSource;
        this.requestId = requestId;
        this.familyName = familyName;
        this.deviceName = deviceName;
        this.accountId = accountId;
        this.targetJID = targetJID;
        this.callback = callback;
    }

    @Override
    public void onError(@Nonnull Exception exc) {
        // On failure nothing is sent. The error goes to the callback after its stack trace is
        // printed.
        exc.printStackTrace();
        callback.onError(exc);
    }

    @Override
    public void onOtpGenerated(@Nonnull String authId, @Nonnull String otp) {
        // authId and otp fill the two slots that sendPairingRequest leaves null.
        CommonMessages.RequestPairingMessage message = new CommonMessages.RequestPairingMessage(pairingType, pairingSource, requestId,
                familyName, deviceName, authId, otp, accountId);
        MonitorComm.sendItem(targetJID, message);
        // Completion means the message was handed to the processor, not that the peer answered.
        callback.onError(null);
    }
}
