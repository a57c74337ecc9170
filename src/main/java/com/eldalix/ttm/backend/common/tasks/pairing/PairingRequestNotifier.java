package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;

import java.util.logging.Logger;

import pb.PbComm;

/**
 * Next action on a pairing request, run once a decision or an earlier step is done. kind picks the
 * action.
 */
public final class PairingRequestNotifier implements SimpleCallback {

    public final int kind;
    public final PairingRequestReceiver receiver;
    public final CommonMessages.RequestPairingMessage message;

    public PairingRequestNotifier(PairingRequestReceiver pairingRequestReceiver, CommonMessages.RequestPairingMessage requestPairingMessage, int i) {
        this.kind = i;
        this.receiver = pairingRequestReceiver;
        this.message = requestPairingMessage;
    }

    @Override
    public void onDone() {
        // Kinds 0, 4, 6, 8 and 10 confirm. Kinds 1, 5, 7 and 9 clear pairingInProgress and reject.
        // Kind 3 rejects only. Kind 2 dispatches by pairing type. Any kind above 10 signs in with
        // the message's one-time password.
        switch (this.kind) {
            case 0:
                Logger c = PairingRequestReceiver.logger;
                this.receiver.confirmPairingRequest(this.message);
                return;

            case 1:
                Logger c2 = PairingRequestReceiver.logger;
                // The flag is cleared before the rejection is sent, so it stays cleared even if
                // sending throws.
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 2:
                Logger c3 = PairingRequestReceiver.logger;
                this.receiver.dispatchPairingType(this.message);
                return;

            // Unlike kinds 1, 5, 7 and 9, this rejection leaves pairingInProgress as it is.
            case 3:
                Logger c4 = PairingRequestReceiver.logger;
                PairingRequestReceiver pairingRequestReceiver = this.receiver;
                pairingRequestReceiver.getClass();
                pairingRequestReceiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 4:
                Logger c5 = PairingRequestReceiver.logger;
                this.receiver.confirmPairingRequest(this.message);
                return;

            case 5:
                Logger c6 = PairingRequestReceiver.logger;
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 6:
                Logger c7 = PairingRequestReceiver.logger;
                this.receiver.confirmPairingRequest(this.message);
                return;

            case 7:
                Logger c8 = PairingRequestReceiver.logger;
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 8:
                Logger c9 = PairingRequestReceiver.logger;
                this.receiver.confirmPairingRequest(this.message);
                return;

            case 9:
                Logger c10 = PairingRequestReceiver.logger;
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 10:
                Logger c11 = PairingRequestReceiver.logger;
                this.receiver.confirmPairingRequest(this.message);
                return;

            default:
                Logger c12 = PairingRequestReceiver.logger;
                PairingRequestReceiver pairingRequestReceiver2 = this.receiver;
                pairingRequestReceiver2.getClass();
                // Signs in with the auth id and one-time password carried in the message. The
                // result goes to PairingResultCallback kind 1, with the receiver passed in both
                // receiver slots.
                CloudAccount.logInWithOtp(this.message.getAuthId(), this.message.getOtp(), new PairingResultCallback(pairingRequestReceiver2, pairingRequestReceiver2, this.message, 1), null);
                return;
        }
    }
}
