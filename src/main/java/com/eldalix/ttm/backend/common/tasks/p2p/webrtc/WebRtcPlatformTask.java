package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

/**
 * A platform call run on WebRtcDirectChannel's executor. Type 1 closes the peer connection.
 */
public final class WebRtcPlatformTask implements Runnable {

    public final WebRtcPlatformInbound platformInbound;

    public final int type;

    public WebRtcPlatformTask(WebRtcPlatformInbound platformInbound, int type) {
        this.platformInbound = platformInbound;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                this.platformInbound.closeConnection();
                return;
        }
    }
}
