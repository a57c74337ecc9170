package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion;

/**
 * Tells a sender's listener that the device is paired, with the reply's pairing type, the paired
 * device and the promotion. Every kind is handled alike.
 */
public final class PairingSenderResultNotifier implements SafeListener.SafeListenerCallback<PairingRequestSenderListener> {
    public final PairingRequestSender sender;
    public final CommonMessages.RequestPairingResponseMessage response;
    public final PairingDevice device;
    public final Promotion promotion;
    public final int kind;

    public PairingSenderResultNotifier(PairingRequestSender sender, CommonMessages.RequestPairingResponseMessage response,
                                       PairingDevice device, Promotion promotion, int kind) {
        this.sender = sender;
        this.response = response;
        this.device = device;
        this.promotion = promotion;
        this.kind = kind;
    }

    @Override
    public void call(PairingRequestSenderListener listener) {
        listener.onPairingSuccessful(sender, response.getPairingType(), device, promotion);
    }
}
