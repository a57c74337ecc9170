/*
 * Reports sender-side pairing outcomes to listeners through SafeListener, with the kind choosing
 * the listener method and the error. All kinds except 2 report onPairingNotPossible with the
 * stored device type.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;

public final class PairingSenderErrorNotifier implements SafeListener.SafeListenerCallback {

    public final int kind;

    public final PairingRequestSender sender;
    public final DeviceType type;

    public PairingSenderErrorNotifier(PairingRequestSender pairingRequestSender, DeviceType deviceType, int n) {
        this.kind = n;

        this.sender = pairingRequestSender;
        this.type = deviceType;
    }

    @Override
    public final void call(Object object) {
        PairingRequestSenderListener listener = (PairingRequestSenderListener) object;
        // Kind 1 signals the receiver's freemium limit. Kind 0 and any value above 2 give FAILED;
        // PairingResponseCallback uses 3.
        switch (this.kind) {
            case 0:
                listener.onPairingNotPossible(this.sender, this.type, PairingRequestSenderError.FAILED);
                return;
            case 1:
                listener.onPairingNotPossible(this.sender, this.type, PairingRequestSenderError.RECEIVER_FREEMIUM_LIMIT);
                return;
            case 2:
                // Kind 2 ignores the device type and calls onPairingAccepted.
                listener.onPairingAccepted(this.sender);
                return;
            default:
                listener.onPairingNotPossible(this.sender, this.type, PairingRequestSenderError.FAILED);
                return;
        }


    }
}
