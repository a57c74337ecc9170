package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

/**
 * A remote session description applied on WebRtcDirectChannel's executor (type 1).
 */
public final class SessionDescriptionHandlerTask implements Runnable {

    public final WebRtcDirectChannel channel;

    public final WebRtcSessionDescription description;

    public final int type;

    public SessionDescriptionHandlerTask(WebRtcDirectChannel channel, WebRtcSessionDescription description, int type) {
        this.channel = channel;
        this.description = description;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                this.channel.applyRemoteDescription(this.description);
                return;
        }
    }
}
