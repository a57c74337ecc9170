package com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats;

/**
 * Receives the statistics a peer connection was asked for.
 */
public interface WebRtcStatsCallback {
    void onStatsReport(WebRtcStatsReport report);
}
