/*
 * A Runnable that PairingResultCallback posts to the main thread when a pairing step fails. It
 * forwards the failure to the receiver's pairing listeners as a PairingListenerNotifier that
 * carries the same receivers, request and error path.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;

public final class PairingAcceptTask implements Runnable {

    /**
     * 0 selects notifier kind 0; any other value selects kind 1. The value follows the
     * PairingResultCallback kind that failed.
     */
    public final int kind;

    public final PairingRequestReceiver receiver;
    public final PairingRequestReceiver otherReceiver;
    public final CommonMessages.RequestPairingMessage request;

    public PairingAcceptTask(PairingRequestReceiver pairingRequestReceiver, PairingRequestReceiver otherReceiver, CommonMessages.RequestPairingMessage requestPairingMessage, int kind) {
        this.kind = kind;

        this.receiver = pairingRequestReceiver;
        this.otherReceiver = otherReceiver;
        this.request = requestPairingMessage;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.receiver.pairingListeners.notifyListeners(new PairingListenerNotifier(this.receiver, this.otherReceiver, this.request, 0));
                return;
            default:
                this.receiver.pairingListeners.notifyListeners(new PairingListenerNotifier(this.receiver, this.otherReceiver, this.request, 1));
                return;
        }
    }
}
