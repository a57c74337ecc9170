/*
 * Delivers one incoming pairing request message to each PairingRequestReceiverListener. The kind
 * picks the stage that is reported: a plain request, an accepted request, an auto pairing, or, for
 * any other kind, a confirmed pairing. Each stage gives the listener the device name and type from
 * the message, plus two PairingRequestNotifier callbacks bound to the same receiver and message.
 * The first confirms the request. The second clears pairingInProgress and sends a REJECTED
 * response. The listener decides which of the two to call.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;

import pb.PbComm;

public final class PairingRequestDispatcher implements SafeListener.SafeListenerCallback {

    public final PairingRequestReceiver receiver;
    public final DeviceType type;
    public final CommonMessages.RequestPairingMessage message;
    public final int kind;


    public PairingRequestDispatcher(PairingRequestReceiver pairingRequestReceiver, CommonMessages.RequestPairingMessage requestPairingMessage, DeviceType deviceType, int kind) {
        this.kind = kind;
        this.receiver = pairingRequestReceiver;
        this.message = requestPairingMessage;
        this.type = deviceType;
    }

 @Override
    public void call(Object obj) {
        switch (kind) {
            case 0:
                PairingRequestReceiverListener listener = (PairingRequestReceiverListener) obj;

                // getClass() throws NullPointerException for a null receiver before the listener
                // is called.
                this.receiver.getClass();
                // The request stage passes no family name. Accepting maps to notifier kind 4 and
                // rejecting to kind 5.
                listener.onPairingRequest(this.receiver,
                        this.message.getDeviceName(),
                        this.type,
                        new PairingRequestNotifier(this.receiver, this.message, 4),
                        new PairingRequestNotifier(this.receiver, this.message, 5)
                );
                break;

            case 1:
                PairingRequestReceiverListener listener2 = (PairingRequestReceiverListener) obj;

                this.receiver.getClass();
                // The accepted and confirmed stages also pass the family name from the message.
                // Here notifier kinds 8 and 9 accept and reject.
                listener2.onPairingAccepted(this.receiver,
                        this.message.getDeviceName(),
                        this.message.getFamilyName(),
                        this.type,
                        new PairingRequestNotifier(this.receiver, this.message, 8),
                        new PairingRequestNotifier(this.receiver, this.message, 9)
                );

                break;

            case 2:
                PairingRequestReceiverListener listener3 = (PairingRequestReceiverListener) obj;

                this.receiver.getClass();
                // The boolean is true only when the message's pairing type is THEIR_FAMILY_CREATE;
                // every other pairing type gives false.
                listener3.onAutoPairing(this.receiver,
                        this.message.getDeviceName(),
                        this.type,
                        this.message.getPairingType() == PbComm.PairingType.THEIR_FAMILY_CREATE,
                        new PairingRequestNotifier(this.receiver, this.message, 0),
                        new PairingRequestNotifier(this.receiver, this.message, 1)
                );

                break;

            default:
                PairingRequestReceiverListener listener4 = (PairingRequestReceiverListener) obj;

                this.receiver.getClass();
                // Notifier kinds 6 and 7 act exactly like 4 and 5 in PairingRequestNotifier.
                listener4.onPairingConfirmed(this.receiver,
                        this.message.getDeviceName(),
                        this.message.getFamilyName(),
                        this.type,
                        new PairingRequestNotifier(this.receiver, this.message, 6),
                        new PairingRequestNotifier(this.receiver, this.message, 7)
                );
        }
    }
}
