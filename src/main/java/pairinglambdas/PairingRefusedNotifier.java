package pairinglambdas;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSender;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSenderError;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSenderListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;

/**
 * Tells a pairing request sender's listener how the other side answered. Kind 1: pairing is not
 * possible (FAILED). Kind 0: the other side rejected it.
 */
public final class PairingRefusedNotifier implements SafeListener.SafeListenerCallback<PairingRequestSenderListener> {
    public final PairingRequestSender sender;
    public final DeviceType deviceType;
    public final int kind;

    public PairingRefusedNotifier(PairingRequestSender sender, DeviceType deviceType, int kind) {
        this.sender = sender;
        this.deviceType = deviceType;
        this.kind = kind;
    }

    @Override
    public void call(PairingRequestSenderListener listener) {
        if (kind == 1) {
            listener.onPairingNotPossible(sender, deviceType, PairingRequestSenderError.FAILED);
        } else {
            listener.onPairingRejected(sender, deviceType);
        }
    }
}
