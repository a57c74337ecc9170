package com.eldalix.ttm.backend.common.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.android.ttmonitor.activity.DispatchingCallback;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.networking.connection.XmppConnectionTest;
import com.eldalix.ttm.backend.common.networking.video.NetworkVideoStatus;
import com.eldalix.ttm.backend.common.networking.video.NetworkVideoStatusCallback;
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcStatus;
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcStatusTest;
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcUdpCandidateType;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network tests' results: the XMPP test against the configured (local) server and a closed
 * port, the WebRTC status on the engine's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTestCaseTest {

    private static Object resultOf(NetworkTestCase test, NetworkTestCaseCallback then) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        test.start(values -> {
            then.onStatusResult(values);
            result.set(values);
        });
        assertTrue(StartedServices.await(() -> result.get() != null, 20000));
        return result.get();
    }

    @Test
    public void xmppConnectionTestReachesTheConfiguredServerOnly() throws Exception {
        CommonConfiguration configuration = CommonConfiguration.getInstance();
        assertEquals(NetworkTestCaseResult.OK, resultOf(new XmppConnectionTest(), values -> { }));
        int port = configuration.xmppServerPort;
        try (ServerSocket dropped = new ServerSocket(0)) {
            configuration.xmppServerPort = dropped.getLocalPort();
        }
        try {
            assertEquals(NetworkTestCaseResult.ISSUE, resultOf(new XmppConnectionTest(), values -> { }));
        } finally {
            configuration.xmppServerPort = port;
        }
    }

    @Test
    public void videoIsAvailableOverTheHostCandidateOfTheStandIn() throws Exception {
        AtomicReference<NetworkVideoStatus> video = new AtomicReference<>();
        WebRtcStatus status = (WebRtcStatus) resultOf(new WebRtcStatusTest(),
                new DispatchingCallback(24, (NetworkVideoStatusCallback) video::set));
        assertEquals(NetworkVideoStatus.AVAILABLE, video.get());
        assertEquals(NetworkTestCaseResult.OK, status.connectionResults.get(WebRtcUdpCandidateType.HOST));
        assertEquals(NetworkTestCaseResult.ISSUE, status.networkResults.get(WebRtcUdpCandidateType.RELAY));
        assertEquals(NetworkTestCaseResult.ISSUE, status.connectionResults.get(WebRtcUdpCandidateType.RELAY));
    }
}
