package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

/**
 * Reject hook handed to sender listeners with a confirmation request: the request ends, and the
 * listeners are told so through onPairingAccepted, which closes the screen waiting for it.
 */
public final class PairingSenderFailureCallback implements SimpleCallback {

    public final int kind;

    public final PairingRequestSender sender;

    public PairingSenderFailureCallback(PairingRequestSender pairingRequestSender, int n) {
        this.kind = n;

        this.sender = pairingRequestSender;
    }

    public final void call() {
        this.sender.listeners.notifyListeners(listener -> listener.onPairingAccepted(this.sender));
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
    public final void onDone() {
        call();
    }

    /**
     * Second name of call(), as the wizard calls it when no screen can ask the user.
     */
    public final void onFailure() {
        call();
    }
}
