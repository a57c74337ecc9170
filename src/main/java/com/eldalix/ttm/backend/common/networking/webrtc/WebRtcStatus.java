package com.eldalix.ttm.backend.common.networking.webrtc;

import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult;

import java.util.Map;

/**
 * The outcome of a {@link WebRtcStatusTest}: per candidate type, whether this device gathered
 * such a candidate (networkResults) and whether a connection over it succeeded
 * (connectionResults), each as a NetworkTestCaseResult.
 */
public class WebRtcStatus {

    public final Map<WebRtcUdpCandidateType, NetworkTestCaseResult> networkResults;
    public final Map<WebRtcUdpCandidateType, NetworkTestCaseResult> connectionResults;

    @SuppressWarnings("unchecked")
    public WebRtcStatus(Map<?, ?> networkResults, Map<?, ?> connectionResults) {
        this.networkResults = (Map<WebRtcUdpCandidateType, NetworkTestCaseResult>) networkResults;
        this.connectionResults = (Map<WebRtcUdpCandidateType, NetworkTestCaseResult>) connectionResults;
    }

    @Override
    public String toString() {
        return "WebRtcStatus{network=" + networkResults + ", connection=" + connectionResults + '}';
    }
}
