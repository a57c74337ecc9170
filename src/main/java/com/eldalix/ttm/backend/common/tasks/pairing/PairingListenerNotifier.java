/*
 * Reports a failed pairing step to receiver listeners through SafeListener. Each listener's
 * onPairingError gets the other receiver, a PairingRequestNotifier and a PairingFailureCallback.
 * That callback later sends the FAILED response, so both objects share this notifier's receivers
 * and request.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class PairingListenerNotifier implements SafeListener.SafeListenerCallback {

    public final int kind;

    public final PairingRequestReceiver receiver;
    public final PairingRequestReceiver otherReceiver;
    public final CommonMessages.RequestPairingMessage request;

    public PairingListenerNotifier(PairingRequestReceiver pairingRequestReceiver, PairingRequestReceiver otherReceiver, CommonMessages.RequestPairingMessage requestPairingMessage, int kind) {
        this.kind = kind;

        this.receiver = pairingRequestReceiver;
        this.otherReceiver = otherReceiver;
        this.request = requestPairingMessage;
    }

    @Override
    public final void call(Object object) {
        PairingRequestReceiverListener listener = (PairingRequestReceiverListener) object;
        // Kind 0 pairs notifier code 10 with failure callback kind 0; any other kind pairs code 11
        // with kind 1. This keeps the error path chosen upstream all the way to the response.
        switch (this.kind) {
            case 0:
                listener.onPairingError(this.otherReceiver, new PairingRequestNotifier(this.receiver, this.request, 10), new PairingFailureCallback(this.receiver, this.otherReceiver, this.request, 0));
                return;
            default:
                listener.onPairingError(this.otherReceiver, new PairingRequestNotifier(this.receiver, this.request, 11), new PairingFailureCallback(this.receiver, this.otherReceiver, this.request, 1));
                return;
        }

    }
}
