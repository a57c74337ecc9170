/*
 * Runs when the first connection step completes. It stops with a severe log if the channel was
 * already released. Otherwise it asks for a local description, but only when perfect negotiation
 * is off.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

public final class InitialConnectionTask implements SimpleCallback {
    private final WebRtcDirectChannel channel;

    public InitialConnectionTask(WebRtcDirectChannel webRtcDirectChannel) {
        this.channel = webRtcDirectChannel;
    }

    @Override
    public final void onDone() {
        if (this.channel.released) {
            WebRtcDirectChannel.LOGGER.severe("[initialConnectionTask] WebRTC connection already released");
        } else if (!this.channel.perfectNegotiation) {
            this.channel.requestLocalDescription();
        }
    }
}
