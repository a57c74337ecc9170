package com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats;

import java.util.Map;

/**
 * The statistics a peer connection reported, by entry id.
 */
public class WebRtcStatsReport {
    public final Map<String, WebRtcStats> stats;

    public WebRtcStatsReport(Map<String, WebRtcStats> stats) {
        this.stats = stats;
    }
}
