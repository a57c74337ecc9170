/*
 * Wraps the completion of peer-connection creation. It may start perfect negotiation on the
 * channel, then forwards completion to an optional inner callback.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

public final class PeerConnectionCreatedCallback implements SimpleCallback {
    private final SimpleCallback callback;
    private final WebRtcDirectChannel channel;

    public PeerConnectionCreatedCallback(WebRtcDirectChannel webRtcDirectChannel, SimpleCallback simpleCallback) {
        this.channel = webRtcDirectChannel;
        this.callback = simpleCallback;
    }

    @Override
    public final void onDone() {
        WebRtcDirectChannel.LOGGER.warning("After create peer connection");
        // Negotiation starts here only for a non-listening channel using perfect negotiation.
        // `negotiationAllowed` is set first, so the flag is already true when `negotiate()` runs.
        if (!this.channel.listening && this.channel.perfectNegotiation) {
            this.channel.negotiationAllowed = true;
            this.channel.negotiate();
        }
        // The inner callback is optional. A null one is skipped, and when present it runs after
        // any negotiation has been started.
        if (this.callback != null) {
            this.callback.onDone();
        }
    }
}
