/*
 * A SimpleCallback given to sender listeners. When invoked, it notifies every sender listener
 * through PairingSenderNotifier, which reports either a declined or a cancelled request. onDone()
 * and onFailure() both simply run call().
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

public final class PairingSenderFailureCallback implements SimpleCallback {

    public final int kind;

    public final PairingRequestSender sender;

    public PairingSenderFailureCallback(PairingRequestSender pairingRequestSender, int kind) {
        this.kind = kind;

        this.sender = pairingRequestSender;
    }

    public final void call() {
        // Kind 0 leads to onPairingRequestDeclined; any other kind, such as the 1 used by
        // PairingSenderDispatch, leads to onPairingRequestCancelled.
        switch (this.kind) {
            case 0:
                this.sender.listeners.notifyListeners(new PairingSenderNotifier(this.sender, 0));
                return;
            default:
                this.sender.listeners.notifyListeners(new PairingSenderNotifier(this.sender, 1));
                return;
        }
    }

    @Override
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
