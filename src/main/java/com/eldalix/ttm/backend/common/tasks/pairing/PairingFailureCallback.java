/*
 * Ends a pairing attempt on the receiver side after an error. onDone() tells listeners about the
 * other receiver, clears the receiver's in-progress flag, and answers the requester with FAILED.
 * PairingListenerNotifier passes it to onPairingError, and the listener runs onDone() when it is
 * finished.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

import pb.PbComm;

public final class PairingFailureCallback implements SimpleCallback {

    public final int kind;

    public final PairingRequestReceiver receiver;
    public final PairingRequestReceiver otherReceiver;
    public final CommonMessages.RequestPairingMessage request;

    public PairingFailureCallback(PairingRequestReceiver pairingRequestReceiver, PairingRequestReceiver otherReceiver, CommonMessages.RequestPairingMessage requestPairingMessage, int kind) {
        this.kind = kind;

        this.receiver = pairingRequestReceiver;
        this.otherReceiver = otherReceiver;
        this.request = requestPairingMessage;
    }

    @Override
    public final void onDone() {
        // Kind 0 notifies PairingReceiverNotifier with code 2, and any other kind with code 0; the
        // remaining two steps are the same for every kind.
        switch (this.kind) {
            case 0:
                // The notifier is built on otherReceiver, but the flag and the FAILED response use
                // receiver.
                this.receiver.pairingListeners.notifyListeners(new PairingReceiverNotifier(this.otherReceiver, 2));
                // The flag is cleared before the response is sent, so the receiver is free again
                // once the requester hears FAILED.
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.request, PbComm.RequestPairingResult.FAILED, null, null);
                return;
            default:
                this.receiver.pairingListeners.notifyListeners(new PairingReceiverNotifier(this.otherReceiver, 0));
                this.receiver.pairingInProgress = false;
                this.receiver.sendPairingResponse(this.request, PbComm.RequestPairingResult.FAILED, null, null);
                return;
        }
    }
}
