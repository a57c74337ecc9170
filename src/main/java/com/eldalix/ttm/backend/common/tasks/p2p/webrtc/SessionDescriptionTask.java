package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

/**
 * A received session description handled on WebRtcDirectChannel's executor. Type 0: a remote
 * offer that meets a local offer rolls the local one back first, and the remote description is
 * applied once the rollback completes; else it is applied at once.
 */
public final class SessionDescriptionTask implements Runnable {

    public final WebRtcDirectChannel channel;

    public final WebRtcSessionDescription description;

    public final int type;

    public SessionDescriptionTask(WebRtcDirectChannel channel, WebRtcSessionDescription description, int type) {
        this.channel = channel;
        this.description = description;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                if (description.type == WebRtcSessionDescription.SessionType.OFFER
                        && this.channel.platformInbound.getSignalingState() == WebRtcSignalingState.HAVE_LOCAL_OFFER) {
                    this.channel.platformInbound.setLocalDescription(
                            new WebRtcSessionDescription(WebRtcSessionDescription.SessionType.ROLLBACK, null),
                            new WebRtcSessionErrorCallback(this.channel, description, 0));
                } else {
                    this.channel.applyRemoteDescription(description);
                }
                return;
        }
    }
}
