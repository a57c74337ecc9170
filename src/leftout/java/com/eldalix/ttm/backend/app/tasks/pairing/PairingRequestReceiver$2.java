/*
 * Does the same work as the other OTP callback for a received request: it clears pairingInProgress
 * and answers FAILED or ACCEPTED with the login data. The difference is that success notifies
 * listeners with a PairingRequestCallback of kind 3. That callback is built on callbackReceiver,
 * while the flag and the reply always go through receiver.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.OtpLoginDataCallback;
import com.eldalix.ttm.backend.comm.messages.Messages;

import javax.annotation.Nonnull;

import pairinglambdas.PairingRequestCallback;

import pb.PbComm;

public class PairingRequestReceiver$2 implements OtpLoginDataCallback {
    public final PairingRequestReceiver receiver;
    public final Messages.RequestPairingMessage message;
    /**
     * Passed only to the PairingRequestCallback on success; receiver, not this one, owns the flag
     * and sends replies.
     */
    public final PairingRequestReceiver callbackReceiver;

    public PairingRequestReceiver$2(PairingRequestReceiver pairingRequestReceiver, Messages.RequestPairingMessage requestPairingMessage, PairingRequestReceiver pairingRequestReceiver2) {
        this.receiver = pairingRequestReceiver;
        this.message = requestPairingMessage;
        this.callbackReceiver = pairingRequestReceiver2;
    }


    @Override
    public void onError(@Nonnull Exception exc) {
        this.receiver.pairingInProgress = false;
        this.receiver.sendResponse(this.message, PbComm.RequestPairingResult.FAILED, null, null);
    }


    @Override
    public void onOtpGenerated(@Nonnull String authId, @Nonnull String otp) {
        this.receiver.pairingInProgress = false;
        this.receiver.sendResponse(this.message, PbComm.RequestPairingResult.ACCEPTED, authId, otp);
        // Runs only after the ACCEPTED reply has been sent. Kind 3 here differs from the kind 0
        // that handlePairingRequestMessage passes for the same callback type.
        this.receiver.listeners.notifyListener(new PairingRequestCallback(this.callbackReceiver, this.message, 3), false);
    }
}
