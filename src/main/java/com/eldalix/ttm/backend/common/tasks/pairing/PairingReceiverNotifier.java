/*
 * SafeListener callback that tells each PairingRequestReceiverListener that pairing ended for the
 * stored receiver. Kind 1 reports onPairingFinished, and kind 0 and every other value report
 * onPairingCancelled.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class PairingReceiverNotifier implements SafeListener.SafeListenerCallback {
    public final int kind;
    public final PairingRequestReceiver receiver;

    public PairingReceiverNotifier(PairingRequestReceiver pairingRequestReceiver, int kind) {
        this.kind = kind;
        this.receiver = pairingRequestReceiver;
    }

    @Override
    public void call(Object obj) {
        // A listener object that is not a PairingRequestReceiverListener makes the cast throw
        // ClassCastException. The receiver itself is passed, not a copy of its state.
        switch (this.kind) {
            case 0:
                PairingRequestReceiverListener pairingRequestReceiverListener = (PairingRequestReceiverListener) obj;
                pairingRequestReceiverListener.onPairingCancelled(this.receiver);
                return;
            case 1:
                PairingRequestReceiverListener pairingRequestReceiverListener2 = (PairingRequestReceiverListener) obj;
                pairingRequestReceiverListener2.onPairingFinished(this.receiver);
                return;
            default:
                PairingRequestReceiverListener pairingRequestReceiverListener3 = (PairingRequestReceiverListener) obj;
                pairingRequestReceiverListener3.onPairingCancelled(this.receiver);
                return;
        }
    }
}
