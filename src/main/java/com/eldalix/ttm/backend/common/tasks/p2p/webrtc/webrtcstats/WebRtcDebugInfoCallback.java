package com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats;

import javax.annotation.Nonnull;

public interface WebRtcDebugInfoCallback {
    void onWebRtcDebugInfo(@Nonnull WebRtcDebugInfo debugInfo);
}
