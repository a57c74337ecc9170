/*
 * Reports the result of a one-time-password login step to the device that asked to pair. Either
 * way, it clears the receiver's in-progress flag before replying, so later requests are not
 * refused with PAIRING_IN_PROGRESS. On success it also tells the registered listeners.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.OtpLoginDataCallback;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

class PairingRequestReceiver$2 implements OtpLoginDataCallback {
    /**
     * Used to clear the flag, send the reply and reach the listener set.
     */
    public final PairingRequestReceiver receiver;
    public final CommonMessages.RequestPairingMessage message;
    /**
     * Passed only to the success notifier. The reply goes through receiver, even though both are
     * of the same type.
     */
    public final PairingRequestReceiver pairingReceiver;

    /**
     * The message comes first in the argument list, ahead of the two receivers.
     */
    public PairingRequestReceiver$2(CommonMessages.RequestPairingMessage message, PairingRequestReceiver receiver,
            PairingRequestReceiver pairingReceiver) {
        this.receiver = receiver;
        this.message = message;
        this.pairingReceiver = pairingReceiver;
    }

    @Override
    public final void onError(@Nonnull Exception e) {
        Logger logger = PairingRequestReceiver.logger;
        // Cleared before the FAILED reply goes out, so the same device can retry at once.
        receiver.pairingInProgress = false;
        final PbComm.RequestPairingResult requestPairingResult = PbComm.RequestPairingResult.FAILED;
        receiver.sendPairingResponse(message, requestPairingResult, null, null);
    }

    @Override
    public final void onOtpGenerated(@Nonnull String initiatorJID, @Nonnull String initiatorName) {
        Logger logger = PairingRequestReceiver.logger;
        receiver.pairingInProgress = false;
        final PbComm.RequestPairingResult requestPairingResult = PbComm.RequestPairingResult.ACCEPTED;
        // The JID and name from the generated OTP go into the ACCEPTED reply as the paired
        // device's identity.
        receiver.sendPairingResponse(message, requestPairingResult, initiatorJID, initiatorName);

        // Listeners hear of success only after the reply is sent.
        PairingEventNotifier notification = new PairingEventNotifier(pairingReceiver, message, 0);
        receiver.pairingListeners.notifyListeners(notification);
    }
}
