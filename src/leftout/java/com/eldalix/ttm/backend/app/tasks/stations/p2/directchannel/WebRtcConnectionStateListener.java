package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

public interface WebRtcConnectionStateListener {

    /**
     * Gives the new state and whether renegotiation is possible.
     */
    void onConnectionStateChanged(WebRtcConnectionState newState, boolean canRenegotiate);

    void onConnectionReset();

    void onVideoBroadcastingStateChanged(WebRtcVideoBroadcastingState state);
}
