package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.android.SQLiteDatabaseAdapter;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pb.PbComm;

/** The direct channel against a fake platform: SDP codec preference and the connection-state rules. */
@RunWith(RobolectricTestRunner.class)
public class WebRtcDirectChannelTest {

    /** Stands in for the platform's peer connection; records what the channel asks of it. */
    public static class FakePlatform implements WebRtcPlatformInbound {
        static FakePlatform last;
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        WebRtcPlatformOutbound outbound;

        public FakePlatform() { last = this; }
        public void createPeerConnection(SimpleCallback onInitialized) { calls.add("createPeerConnection"); }
        public void sendData(@Nonnull byte[] data, @Nonnull ChannelName channelName) { }
        public void closeConnection() { calls.add("closeConnection"); }
        public void setRemoteDescription(@Nonnull WebRtcSessionDescription d, @Nonnull ErrorCallback c) { }
        public void addIceCandidate(@Nonnull WebRtcIceCandidate c) { calls.add("candidate " + c.sdpMid + "/" + c.sdpMLineIndex + "/" + c.sdp); }
        public void enableSending() { calls.add("enableSending"); }
        public void disableSending() { calls.add("disableSending"); }
        public WebRtcSignalingState getSignalingState() { return WebRtcSignalingState.STABLE; }
        public void initialize(@Nonnull WebRtcConfiguration configuration, @Nonnull WebRtcPlatformOutbound outbound) { this.outbound = outbound; }
        public void createAnswer(@Nonnull WebRtcMediaConstraints c, @Nonnull WebRtcSessionDescriptionCallback cb) { }
        public void createOffer(@Nonnull WebRtcMediaConstraints c, @Nonnull WebRtcSessionDescriptionCallback cb) { calls.add("createOffer"); }
        public void sendVideoFrame(Object frame, Object timestamp) { calls.add("frame"); }
        public void setLocalDescription(@Nonnull WebRtcSessionDescription d, @Nonnull ErrorCallback c) { }
        public void setVideoQuality(@Nonnull WebRtcVideoQuality.VideoQualityPresets videoQuality) { calls.add("quality " + videoQuality.width); }
        public void release() { calls.add("release"); }
    }

    private final List<String> heard = new ArrayList<>();
    private final List<AbstractMessage> sent = new ArrayList<>();
    private WebRtcDirectChannel channel;
    private FakePlatform platform;

    @Before
    public void setUp() throws Exception {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(@Nonnull Runnable runnable) {
                runnable.run();
            }
        };
        // The channel's app log reads the debug settings from the database.
        OpenHelperCreator.instance = new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new AndroidOpenHelper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        };
        CommonDatabase.instance = new CommonDatabase() {
            @Override
            public void upgradeDatabase(SQLiteDatabaseAdapter db, int oldVersion) {
            }

            @Override
            public void initializeDatabase() {
            }
        };
        UserDefaults.instance = null;
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        CommonPlatformClasses.instance.webRtcPlatformClass = FakePlatform.class;
        EventBusExtended bus = new EventBusExtended((exception, context) -> { });
        channel = new WebRtcDirectChannel(Jid.parse("baby@localhost/phone"), new CommunicationProvider() {
            public EventBusExtended getEventBus() { return bus; }
            public Jid getJid() { return Jid.parse("parent@localhost/phone"); }
            public void sendMessage(AbstractMessage message) { sent.add(message); }
            public void sendRpcRequest(AbstractRpcRequest request) { }
        }, false);
        platform = FakePlatform.last;
        channel.connectionStateListeners.setListener(new WebRtcConnectionStateListener() {
            public void onPeerConnectionStateChanged(WebRtcConnectionState newState, boolean open) { heard.add(newState + (open ? " open" : "")); }
            public void onRestartRequested() { heard.add("restart"); }
            public void onResetRequested() { heard.add("reset"); }
        });
        settle();
    }

    @After
    public void tearDown() {
        channel.executor.shutdownNow();
    }

    /** Waits until the channel's executor has run everything queued so far. */
    private void settle() throws Exception {
        channel.executor.submit(() -> { }).get();
    }

    @Test
    public void localSdpPutsH264AndItsRetransmissionFirst() {
        String sdp = String.join("\r\n",
                "v=0",
                "m=video 9 UDP/TLS/RTP/SAVPF 96 97 102 103 35",
                "a=rtpmap:96 VP8/90000",
                "a=rtpmap:97 rtx/90000",
                "a=fmtp:97 apt=96",
                "a=rtpmap:102 H264/90000",
                "a=rtpmap:103 rtx/90000",
                "a=fmtp:103 apt=102",
                "a=rtpmap:35 VP9/90000") + "\r\n";
        String munged = platform.outbound.processLocalSdp(sdp);
        assertEquals(sdp.replace("SAVPF 96 97 102 103 35", "SAVPF 102 103 96 97 35"), munged);

        String vp8Only = "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96 97\r\na=rtpmap:96 VP8/90000\r\n";
        assertEquals(vp8Only, platform.outbound.processLocalSdp(vp8Only));
    }

    @Test
    public void connectionStatesDriveListenersTheWatchdogAndRestarts() throws Exception {
        channel.initiateConnection();
        try {
            channel.initiateConnection();
            fail("a second connection while one is pending");
        } catch (IllegalStateException expected) {
            // the first attempt is still pending
        }
        WebRtcPlatformOutbound outbound = platform.outbound;
        outbound.onConnectionStateChanged(WebRtcConnectionState.CONNECTING);
        outbound.onConnectionStateChanged(WebRtcConnectionState.CONNECTING);
        outbound.onDataChannelsStateChanged(true, false);
        assertFalse(channel.communicationPlugin.inbound.isReady());
        // Both data channels open: ready already while CONNECTING.
        outbound.onDataChannelsStateChanged(true, true);
        assertTrue(channel.communicationPlugin.inbound.isReady());
        assertTrue(channel.peerConnectionPending);
        outbound.onConnectionStateChanged(WebRtcConnectionState.CONNECTED);
        assertFalse(channel.peerConnectionPending);

        // A failure closes the connection and asks for a restart once the connection is CLOSED;
        // the closing channels were already marked closed, so they report nothing more.
        outbound.onConnectionStateChanged(WebRtcConnectionState.FAILED);
        assertTrue(channel.restartRequested);
        outbound.onDataChannelsStateChanged(false, false);
        outbound.onDataChannelsStateChanged(false, false);
        outbound.onConnectionStateChanged(WebRtcConnectionState.CLOSED);
        assertFalse(channel.restartRequested);
        assertFalse(channel.communicationPlugin.inbound.isReady());
        settle();

        assertEquals(List.of("CONNECTING", "CONNECTING open", "CONNECTED open", "FAILED open", "CLOSED", "restart"), heard);
        assertEquals(List.of("createPeerConnection", "closeConnection"), platform.calls);
    }

    @Test
    public void broadcastingSetsEachNewQualityOnceAndReleaseComesLast() throws Exception {
        channel.startVideoBroadcasting(WebRtcVideoQuality.MEDIUM);
        channel.startVideoBroadcasting(WebRtcVideoQuality.MEDIUM);
        channel.startVideoBroadcasting(null);
        channel.release();
        channel.startVideoBroadcasting(WebRtcVideoQuality.HIGH);
        settle();
        assertEquals(List.of("quality 640", "enableSending", "enableSending", "enableSending", "disableSending", "release"), platform.calls);
    }

    @Test
    public void fpsTimerSendsAFrameHalfASecondAfterTheLast() {
        GenericFrameData frame = new GenericFrameData();
        frame.timeMillis = System.currentTimeMillis() - 500;
        channel.videoBroadcasting = true;
        channel.connectionState = WebRtcConnectionState.CONNECTED;
        new WebRtcDispatchConsumer(0, channel).accept(frame);
        assertEquals(List.of("frame"), platform.calls);
    }

    @Test
    public void candidatesGoOnTheWireUnderTheirOwnFieldNamesAndComeBackWhole() throws Exception {
        platform.outbound.onIceCandidate(1, "video", "candidate:1 1 udp 1 host");
        platform.outbound.onIceGatheringComplete();
        PbComm.WebRTCCandidateMessage wire = ((CommonMessages.WebRTCCandidateMessage) sent.get(0)).pbMessage;
        assertEquals("video", wire.getCandidates(0).getSdpMid());
        assertEquals("candidate:1 1 udp 1 host", wire.getCandidates(0).getSdp());

        channel.handleCandidate(new CommonMessages.WebRTCCandidateMessage(wire));
        settle();
        assertEquals(List.of("candidate video/1/candidate:1 1 udp 1 host"), platform.calls);
    }
}
