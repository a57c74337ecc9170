/*
 * Relays a peer-connection state change to one listener through the safe-listener mechanism. The
 * state is captured when the notifier is built, but the data-channel flag is read from the owning
 * channel only when the call runs.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class ConnectionStateNotifier implements SafeListener.SafeListenerCallback {
    private final WebRtcDirectChannel owner;
    private final WebRtcConnectionState state;

    public ConnectionStateNotifier(WebRtcDirectChannel webRtcDirectChannel, WebRtcConnectionState webRtcConnectionState) {
        this.owner = webRtcDirectChannel;
        this.state = webRtcConnectionState;
    }

    /**
     * Each listener gets the fixed state paired with the current `dataChannelOpen`. If the channel
     * opens between construction and delivery, a stale state can arrive together with an
     * open-channel flag.
     */
    @Override
    public final void call(Object obj) {
        ((WebRtcConnectionStateListener) obj).onPeerConnectionStateChanged(this.state, this.owner.dataChannelOpen);
    }
}
