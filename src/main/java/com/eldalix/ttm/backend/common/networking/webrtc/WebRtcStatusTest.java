package com.eldalix.ttm.backend.common.networking.webrtc;

import com.eldalix.android.ttmonitor.activity.DispatchingCallback;
import com.eldalix.ttm.backend.common.networking.NetworkTestCase;
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseCallback;
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The WebRTC status of this device: first one {@link WebRtcNetworkTest} per candidate type
 * (is such a candidate gathered), then one {@link WebRtcConnectionTest} per type (does a
 * connection come up over it); finishes with a {@link WebRtcStatus} of both result maps.
 */
public class WebRtcStatusTest extends NetworkTestCase {

    public final Map<WebRtcUdpCandidateType, WebRtcNetworkTest> networkTests = new EnumMap<>(WebRtcUdpCandidateType.class);
    public final Map<WebRtcUdpCandidateType, WebRtcConnectionTest> connectionTests = new EnumMap<>(WebRtcUdpCandidateType.class);

    @Override
    public void run() {
        for (WebRtcUdpCandidateType type : WebRtcUdpCandidateType.values()) {
            networkTests.put(type, new WebRtcNetworkTest(type));
        }
        // The callback goes on with the connection tests, whose results finish this test.
        runConnectionTests(networkTests, new HashMap<>(), new DispatchingCallback(25, this));
    }

    /**
     * Runs the tests one after another, puts each result under its type into results and hands
     * results to the callback after the last one.
     */
    public void runConnectionTests(@Nonnull Map<WebRtcUdpCandidateType, ? extends NetworkTestCase> tests,
                                   @Nonnull HashMap<WebRtcUdpCandidateType, NetworkTestCaseResult> results,
                                   @Nonnull NetworkTestCaseCallback callback) {
        List<WebRtcUdpCandidateType> pending = new ArrayList<>(tests.keySet());
        pending.removeAll(results.keySet());
        if (pending.isEmpty()) {
            callback.onStatusResult(results);
            return;
        }
        WebRtcUdpCandidateType type = pending.get(0);
        tests.get(type).start(result -> {
            results.put(type, (NetworkTestCaseResult) result);
            runConnectionTests(tests, results, callback);
        });
    }
}
