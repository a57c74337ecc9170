/*
 * Tells sender listeners through SafeListener that an outgoing pairing request ended without
 * pairing. The kind set by PairingSenderFailureCallback picks declined or cancelled.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class PairingSenderNotifier implements SafeListener.SafeListenerCallback {

    public final int kind;

    public final PairingRequestSender sender;

    public PairingSenderNotifier(PairingRequestSender pairingRequestSender, int kind) {
        this.kind = kind;

        this.sender = pairingRequestSender;
    }

    @Override
    public final void call(Object object) {
        // Kind 0 means declined; every other value means cancelled.
        switch (this.kind) {
            case 0:
                ((PairingRequestSenderListener) object).onPairingRequestDeclined(this.sender);
                return;
            default:
                ((PairingRequestSenderListener) object).onPairingRequestCancelled(this.sender);
                return;
        }

    }
}
