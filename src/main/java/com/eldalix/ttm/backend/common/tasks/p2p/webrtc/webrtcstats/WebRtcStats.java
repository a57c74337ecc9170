package com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats;

import java.util.Map;

/**
 * One entry of a WebRTC statistics report: its type (e.g. "inbound-rtp") and its members by name.
 */
public class WebRtcStats {
    public final String type;
    public final Map<String, Object> members;

    public WebRtcStats(String type, Map<String, Object> members) {
        this.type = type;
        this.members = members;
    }
}
