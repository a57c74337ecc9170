package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

/**
 * A WebRtcDirectChannel task run on its executor. Type 0 stops sending video, 1 releases the
 * platform, 2 starts sending video, 3 asks the connection listeners to reset and 4 creates the
 * answer to a remote offer.
 */
public final class WebRtcLifecycleTask implements Runnable {

    public final WebRtcDirectChannel channel;

    public final int type;

    public WebRtcLifecycleTask(WebRtcDirectChannel channel, int type) {
        this.channel = channel;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.channel.platformInbound.disableSending();
                return;
            case 1:
                this.channel.platformInbound.release();
                return;
            case 2:
                this.channel.platformInbound.enableSending();
                return;
            case 3:
                this.channel.connectionStateListeners.notifyListeners(WebRtcConnectionStateListener::onResetRequested);
                return;
            case 4:
                this.channel.createAnswer();
                return;
        }
    }
}
