package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannel;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannelTest;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling;
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState;
import com.eldalix.ttm.backend.common.video.VideoCondition;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * The received video follows the baby station's answers: a start completes only with both the
 * start response and the first frame, a refused start stops with the reason, a pause keeps the
 * video resumable (resuming asks again), and only a stop with a request asks the baby station to
 * stop broadcasting.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverStationVideoTest {

    public static class NoAnalytics implements AnalyticsEventLogger.PlatformInbound {
        public void logEvent(@Nonnull String name, HashMap<String, Object> parameters) { }
    }

    /** The station-specific parts, with no freemium limit. */
    static class Video extends ReceiverStationVideo<ReceiverVideoListener> {
        Video(CommunicationProvider provider, WebRtcDirectChannel channel) {
            super(provider, channel, null, null);
        }
        public WebRtcVideoQuality getVideoQuality() { return null; }
        public void startFreemiumTimer() { }
        public void stopFreemiumTimer() { }
    }

    private final List<String> heard = new ArrayList<>();
    private final List<AbstractRpcRequest> requests = new ArrayList<>();
    private WebRtcDirectChannel channel;
    private Video video;
    private ReceiverVideoListener listener;

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(@Nonnull Runnable runnable) {
                runnable.run();
            }
        };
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
        AnalyticsEventLogger.instance = null;
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        CommonPlatformClasses.instance.webRtcPlatformClass = WebRtcDirectChannelTest.FakePlatform.class;
        CommonPlatformClasses.instance.analyticsEventLoggerClass = NoAnalytics.class;

        EventBusExtended bus = new EventBusExtended((exception, context) -> { });
        CommunicationProvider provider = new CommunicationProvider() {
            public EventBusExtended getEventBus() { return bus; }
            public Jid getJid() { return Jid.parse("parent@localhost/phone"); }
            public void sendMessage(AbstractMessage message) { }
            public void sendRpcRequest(AbstractRpcRequest request) { requests.add(request); }
        };
        channel = new WebRtcDirectChannel(Jid.parse("baby@localhost/phone"), provider, false);
        video = new Video(provider, channel);
        video.listeners.add(listener = new ReceiverVideoListener() {
            public void onVideoStateChanged(@Nonnull ReceiverVideoState state) { heard.add(state.name()); }
            public void onVideoReady() { heard.add("ready"); }
            public void videoConditionDidChange(@Nonnull VideoCondition videoCondition) { }
            public void onVideoStartError(@Nonnull StartVideoError error) { heard.add("error " + error); }
            public void videoDidStop() { heard.add("stopped"); }
            public void onVideoScalingChanged(@Nonnull VideoScaling videoScaling) { }
            public void onFlashlightStateChanged(@Nonnull ReceiverStationVideoFlashlightState state) { }
        });
        // the direct connection is up, so requests go out at once
        video.onWebRtcConnectionChanged(true);
    }

    @After
    public void tearDown() {
        // an owner takes its listener off before the release
        video.listeners.remove(listener);
        video.release();
        channel.executor.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private void answerStart(PbComm.StartVideoBroadcastingRPCResponse.Result result) {
        AbstractRpcRequest request = requests.get(requests.size() - 1);
        assertTrue(request instanceof CommonRpcRequests.StartVideoBroadcastingRpcRequest);
        request.getCallback().onResponse(new CommonRpcResponses.StartVideoBroadcastingRpcResponse(
                PbComm.StartVideoBroadcastingRPCResponse.newBuilder().setResult(result).build()));
    }

    @Test
    public void startRunsOnlyWithResponseAndFirstFrame() {
        video.start();
        assertEquals(ReceiverVideoState.STARTING, video.getVideoState());

        answerStart(PbComm.StartVideoBroadcastingRPCResponse.Result.SUCCESS);
        assertEquals(ReceiverVideoState.STARTING, video.getVideoState());

        video.onVideoFrame(new Object());
        assertEquals(ReceiverVideoState.RUNNING, video.getVideoState());
        assertEquals(List.of("STARTING", "RUNNING", "ready"), heard);
    }

    @Test
    public void refusedStartStopsWithTheReason() {
        video.start();
        answerStart(PbComm.StartVideoBroadcastingRPCResponse.Result.NOT_AVAILABLE);

        assertEquals(ReceiverVideoState.STOPPED, video.getVideoState());
        assertEquals(List.of("STARTING", "STOPPED", "error CAMERA_NOT_AVAILABLE"), heard);
    }

    @Test
    public void pausedVideoResumesByAskingAgainAndOnlyAStopWithRequestReachesTheBabyStation() {
        video.start();
        answerStart(PbComm.StartVideoBroadcastingRPCResponse.Result.SUCCESS);
        video.onVideoFrame(new Object());

        video.stopVideo(true, false);
        assertEquals(ReceiverVideoState.PAUSED, video.getVideoState());
        assertEquals(1, requests.size());

        video.resumeVideo();
        assertEquals(ReceiverVideoState.STARTING, video.getVideoState());
        assertEquals(2, requests.size());
        answerStart(PbComm.StartVideoBroadcastingRPCResponse.Result.SUCCESS);
        video.onVideoFrame(new Object());

        video.stopVideo(false, true);
        assertEquals(ReceiverVideoState.STOPPED, video.getVideoState());
        assertTrue(requests.get(requests.size() - 1) instanceof CommonRpcRequests.StopVideoBroadcastingRpcRequest);
        assertEquals("stopped", heard.get(heard.size() - 1));
    }

    @Test
    public void brightnessStepsUnderAHundredthAddUpToACommand() {
        ReceiverStationVideoFlashlight flashlight = video.cameraManager.flashlight;
        flashlight.enabled = true;
        flashlight.lastLevel = 0.5f;
        for (float level : new float[] {0.504f, 0.508f, 0.512f}) {
            new com.eldalix.android.ttmonitor.ui.activity_log.UiUpdateTask(video.cameraManager, level, 3).run();
        }
        assertTrue(flashlight.pending);
    }
}
