package pairinglambdas;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingDevice;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSender;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSenderListener;

/**
 * Kind 0: tells a pairing request sender's listener the other side accepted, then that the device
 * is paired. The promotion wire form (PbComm.Promotion) carries no fields, so none is passed.
 */
public final class PairingAcceptedNotifier implements SafeListener.SafeListenerCallback<PairingRequestSenderListener> {
    public final PairingRequestSender sender;
    public final CommonMessages.RequestPairingResponseMessage message;
    public final PairingDevice pairingDevice;
    public final int kind;

    public PairingAcceptedNotifier(PairingRequestSender sender, CommonMessages.RequestPairingResponseMessage message, PairingDevice pairingDevice, int kind) {
        this.sender = sender;
        this.message = message;
        this.pairingDevice = pairingDevice;
        this.kind = kind;
    }

    @Override
    public void call(PairingRequestSenderListener listener) {
        listener.onPairingAccepted(sender);
        listener.onPairingSuccessful(sender, message.getPairingType(), pairingDevice, null);
    }
}
