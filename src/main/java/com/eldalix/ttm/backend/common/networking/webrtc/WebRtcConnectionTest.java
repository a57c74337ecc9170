package com.eldalix.ttm.backend.common.networking.webrtc;

import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcConnectionState;

import javax.annotation.Nonnull;

/**
 * Whether a WebRTC connection comes up over candidates of one type alone: OK once the test
 * connection is connected, ISSUE when no candidate of the type was gathered, on failure or after
 * the timeout.
 */
public class WebRtcConnectionTest extends WebRtcNetworkTest {

    public WebRtcConnectionTest(@Nonnull WebRtcUdpCandidateType type) {
        super(type);
    }

    @Override
    protected void onGatheringComplete(boolean gathered) {
        if (!gathered) {
            finish(NetworkTestCaseResult.ISSUE);
        }
    }

    @Override
    public void onConnectionStateChanged(@Nonnull WebRtcConnectionState state) {
        if (state == WebRtcConnectionState.CONNECTED) {
            finish(NetworkTestCaseResult.OK);
        } else {
            super.onConnectionStateChanged(state);
        }
    }
}
