package pairinglambdas;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingConfirmation;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSender;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSenderListener;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingSenderFailureCallback;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;

import pb.PbComm;

/**
 * The cloud's DEVICES action: a pairing request sender's listener asks the user first; on approval
 * (this confirmation) the request goes out as a pairing of the two devices only (FRIEND), each
 * keeping its own family.
 */
public final class DevicesPairingCallback implements SafeListener.SafeListenerCallback<PairingRequestSenderListener>, PairingConfirmation {
    public final PairingRequestSender sender;
    public final String chosenFamilyName;
    public final Jid targetJID;
    public final PbComm.PairingSource pairingSource;
    public final String requestId;
    public final String familyName;
    public final String deviceName;
    public final String accountId;
    public final ErrorCallback errorCallback;

    public DevicesPairingCallback(PairingRequestSender sender, String chosenFamilyName, Jid targetJID, PbComm.PairingSource pairingSource,
            String requestId, String familyName, String deviceName, String accountId, ErrorCallback errorCallback) {
        this.sender = sender;
        this.chosenFamilyName = chosenFamilyName;
        this.targetJID = targetJID;
        this.pairingSource = pairingSource;
        this.requestId = requestId;
        this.familyName = familyName;
        this.deviceName = deviceName;
        this.accountId = accountId;
        this.errorCallback = errorCallback;
    }

    @Override
    public void call(PairingRequestSenderListener listener) {
        listener.onConfirmationRequired(sender, targetJID.getLocalPart(), DeviceType.fromResource(targetJID.resource), this,
                new PairingSenderFailureCallback(sender, 1));
    }

    @Override
    public void onDone() {
        PairingRequestSender.sendPairingRequest(sender, pairingSource, targetJID, requestId, accountId, PbComm.PairingType.FRIEND, errorCallback);
    }
}
