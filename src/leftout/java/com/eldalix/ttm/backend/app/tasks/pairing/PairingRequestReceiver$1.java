/*
 * Answers one received pairing request once OTP login data is ready. On error it clears the
 * receiver's pairingInProgress flag and sends FAILED with no login data. On success it clears the
 * flag, sends ACCEPTED carrying the authId and otp, and then notifies listeners with a
 * LogInWithOtpCallback built from this callback and the message.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.OtpLoginDataCallback;
import com.eldalix.ttm.backend.comm.messages.Messages;

import javax.annotation.Nonnull;

import lambdas.LogInWithOtpCallback;

import pb.PbComm;

public class PairingRequestReceiver$1 implements OtpLoginDataCallback {

    public final PairingRequestReceiver receiver;
    public final Messages.RequestPairingMessage message;


    public PairingRequestReceiver$1(PairingRequestReceiver pairingRequestReceiver, Messages.RequestPairingMessage requestPairingMessage) {
        this.receiver = pairingRequestReceiver;
        this.message = requestPairingMessage;
    }


    @Override
    public void onError(@Nonnull Exception exc) {
        // Cleared before the reply goes out, so a request arriving after this answer is no longer
        // refused with PAIRING_IN_PROGRESS.
        this.receiver.pairingInProgress = false;
        this.receiver.sendResponse(this.message, PbComm.RequestPairingResult.FAILED, null, null);
    }


    @Override
    public void onOtpGenerated(@Nonnull String authId, @Nonnull String otp) {
        this.receiver.pairingInProgress = false;
        this.receiver.sendResponse(this.message, PbComm.RequestPairingResult.ACCEPTED, authId, otp);
        this.receiver.listeners.notifyListener(new LogInWithOtpCallback(this, this.message), false);
    }
}
