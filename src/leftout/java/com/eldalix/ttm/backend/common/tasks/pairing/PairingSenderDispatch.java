/*
 * Carries everything a pairing sender listener needs to confirm an outgoing pairing request, and
 * delivers it through SafeListener. call() passes the sender, the device id and the jid's local
 * part to the listener. It also passes two callbacks the listener can invoke later: a confirm
 * callback that carries the stored pairing source, the four texts, the full jid and the send
 * callback, and a failure callback.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import pb.PbComm;

public final class PairingSenderDispatch implements SafeListener.SafeListenerCallback {

    public final PairingRequestSender sender;
    public final String deviceId;
    /**
     * Only the local part goes to the listener directly; the full jid goes into the confirm
     * callback.
     */
    public final Jid jid;
    public final PbComm.PairingSource source;
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final String fourthText;
    /**
     * Declared as ErrorCallback, although the constructor accepts only a
     * PairingRequestSendCallback.
     */
    public final ErrorCallback callback;

    public PairingSenderDispatch(
        PairingRequestSender sender,
        String deviceId,
        Jid jid,
        PbComm.PairingSource source,
        String firstText,
        String secondText,
        String thirdText,
        String fourthText,
        PairingRequestSendCallback callback
    ) {
        this.sender = sender;
        this.deviceId = deviceId;
        this.jid = jid;
        this.source = source;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.callback = callback;
    }

    /**
     * The failure callback has kind 1, so if the listener invokes it, sender listeners get
     * onPairingRequestCancelled through PairingSenderNotifier kind 1.
     */
    @Override // com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener.SafeListenerCallback
    public final void call(Object object) {
        ((PairingRequestSenderListener) object).onConfirmPairingRequest(
            this.sender,
            this.deviceId,
            this.jid.getLocalPart(),
            new PairingRequestConfirmCallback(this.source, this.firstText, this.secondText, this.thirdText, this.fourthText, this.jid, this.callback),
            new PairingSenderFailureCallback(this.sender, 1)
        );
    }
}
