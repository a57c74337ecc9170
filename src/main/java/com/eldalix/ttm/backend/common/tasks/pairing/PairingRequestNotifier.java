/*
 * Runs one reply action for a pairing request after a listener has chosen to accept or reject. The
 * kind selects the action, and it applies to the stored receiver and message. Kinds 0, 4, 6, 8 and
 * 10 confirm the request. Kinds 1, 5, 7 and 9 clear the receiver's pairingInProgress flag and send
 * a REJECTED response. Kind 2 passes the message to dispatchPairingType. Kind 3 sends REJECTED
 * without clearing the flag. Any other kind logs in with the one-time password from the message.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;

import pb.PbComm;

public final class PairingRequestNotifier implements SimpleCallback {

    public final int kind;
    public final PairingRequestReceiver receiver;
    public final CommonMessages.RequestPairingMessage message;

    public PairingRequestNotifier(PairingRequestReceiver pairingRequestReceiver, CommonMessages.RequestPairingMessage requestPairingMessage, int kind) {
        this.kind = kind;
        this.receiver = pairingRequestReceiver;
        this.message = requestPairingMessage;
    }

    @Override
    public void onDone() {
        switch (this.kind) {
            case 0:
                this.receiver.confirmPairingRequest(this.message);
                return;

            case 1:
                // The flag is cleared before sendPairingResponse runs, so it is already false
                // while the rejection is being sent.
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 2:
                this.receiver.dispatchPairingType(this.message);
                return;

            case 3:
                // Unlike kinds 1, 5, 7 and 9, this rejection leaves pairingInProgress unchanged.
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 4:
                this.receiver.confirmPairingRequest(this.message);
                return;

            case 5:
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 6:
                this.receiver.confirmPairingRequest(this.message);
                return;

            case 7:
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 8:
                this.receiver.confirmPairingRequest(this.message);
                return;

            case 9:
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.message, PbComm.RequestPairingResult.REJECTED, null, null);
                return;

            case 10:
                this.receiver.confirmPairingRequest(this.message);
                return;

            default:
                this.receiver.getClass();
                // Logs in with the message's auth id and one-time password. The result goes to a
                // PairingResultCallback of kind 1, which is given the receiver in both receiver
                // positions.
                CloudAccount.logInWithOtp(this.message.getAuthId(), this.message.getOtp(), new PairingResultCallback(this.receiver, this.receiver, this.message, 1), null);
                return;
        }
    }
}
