package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

public interface WebRtcConnectionStateListener {

    /**
     * Gives the new state and whether the data channels are open.
     */
    void onPeerConnectionStateChanged(WebRtcConnectionState newState, boolean canRenegotiate);

    void onRestartRequested();

    void onResetRequested();
}
