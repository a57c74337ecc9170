/*
 * Tells receiver-side pairing listeners about one incoming request. Depending on its kind, it
 * reports that pairing succeeded, or it offers the listener a pending request to act on. Each
 * success call builds a new PairingDevice from the stored request.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class PairingEventNotifier implements SafeListener.SafeListenerCallback {

    /**
     * 1 means an incoming request. 0, 2 and any other value make the same onPairingSucceeded call;
     * PairingResultCallback uses 2 and 3.
     */
    public final int kind;

    public final PairingRequestReceiver receiver;
    public final CommonMessages.RequestPairingMessage request;

    public PairingEventNotifier(PairingRequestReceiver pairingRequestReceiver, CommonMessages.RequestPairingMessage requestPairingMessage, int kind) {
        this.kind = kind;

        this.receiver = pairingRequestReceiver;
        this.request = requestPairingMessage;
    }

    @Override
    public final void call(Object object) {
        switch (this.kind) {
            case 0:
                ((PairingRequestReceiverListener) object).onPairingSucceeded(this.receiver, this.request.getPairingType(), new PairingDevice(this.request));
                return;
            // The listener gets two PairingRequestNotifier objects, with codes 2 and 3, built on
            // the same receiver and request, to invoke later.
            case 1:
                ((PairingRequestReceiverListener) object).onIncomingPairingRequest(this.receiver, new PairingRequestNotifier(this.receiver, this.request, 2), new PairingRequestNotifier(this.receiver, this.request, 3));
                return;
            case 2:
                ((PairingRequestReceiverListener) object).onPairingSucceeded(this.receiver, this.request.getPairingType(), new PairingDevice(this.request));
                return;
            default:
                ((PairingRequestReceiverListener) object).onPairingSucceeded(this.receiver, this.request.getPairingType(), new PairingDevice(this.request));
                return;
        }

    }
}
