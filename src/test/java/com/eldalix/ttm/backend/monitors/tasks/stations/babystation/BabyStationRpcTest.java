package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidBuildInformation;
import com.eldalix.android.ttmonitor.platform.platform_classes.motiondetection.AndroidCameraMotionDetector;
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppConnection;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformInbound;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformOutbound;
import com.eldalix.ttm.backend.common.audio.InputAudioSource;
import com.eldalix.ttm.backend.common.audio.OutputAudioSource;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.stations.sender.SenderStation;
import com.eldalix.ttm.backend.common.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannelTest;
import com.eldalix.ttm.backend.common.video.VideoEncoder;
import com.eldalix.ttm.backend.common.video.VideoEncoderCallback;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.stations.AudioMonitorTest;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbAppState;
import pb.PbComm;

/**
 * The baby station answers its parent stations: a start is refused while the microphone is off;
 * an accepted start adds the parent's session, opens its talk-back output, answers with the
 * monitoring id and remembers the parent; a second parent joins the same monitoring; a stop
 * removes that parent only, and the last stop ends the monitoring. The activity log's
 * awake/sleeping events reach each parent's notifications. Runs on the app's platform
 * classes (MyApp) with the microphone and audio outputs faked at the platform boundary.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyStationRpcTest {

    private static final Jid MUM = Jid.parse("mum__1@localhost/android");
    private static final Jid DAD = Jid.parse("dad__2@localhost/android");

    /** The phone the station runs on, as the platform describes it. */
    static class Phone extends AbstractHardwareDevice {
        @Override public String getPlatform() { return "android"; }
        @Override public String getManufacturer() { return "Google"; }
        @Override public String getOsVersion() { return "15"; }
        @Override public boolean isTablet() { return false; }
        @Override public boolean hasFeature(String feature) { return false; }
        @Override public String getSerialNumber() { return "serial-1"; }
        @Override public int getDisplayDensity() { return 420; }
        @Override public String getModel() { return "Pixel"; }
        @Override public String getBrand() { return "google"; }
        @Override public DeviceType getDeviceType() { return DeviceType.unknown; }
        @Override public String getDeviceName() { return "Nursery phone"; }
    }

    /** The camera's frame encoder: no frames come in this test. */
    public static class Encoder implements VideoEncoder.FrameEncoder {
        @Override public void encode(Object frame, VideoEncoderCallback callback) { }
        @Override public void setResetListener(Runnable onReset) { }
    }

    private final List<String> audio = new ArrayList<>();
    private BabyStation station;

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(Runnable runnable) {
                runnable.run();
            }
        };
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
        CommonDatabase.instance = new MonitorsDatabase();
        MonitorsConfiguration configuration = new MonitorsConfiguration();
        configuration.lullabiesEnabled = false;
        CommonConfiguration.instance = configuration;
        // BabyStation keeps the configuration of the first process that loaded it (a static): this run's choice
        BabyStation.CONFIGURATION.lullabiesEnabled = false;
        MonitorsPlatformClasses classes = (MonitorsPlatformClasses) CommonPlatformClasses.getInstance();
        classes.motionDetectorClass = AndroidCameraMotionDetector.class;
        classes.buildInformationClass = AndroidBuildInformation.class;
        classes.speexPreprocessorClass = AudioMonitorTest.PassThroughPreprocessor.class;
        classes.audioManagerPlatformInbound = new AudioManagerPlatformInbound() {
            @Override public void attachMicrophone(InputAudioSource source, AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void stopMicrophone(AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void attachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { audio.add("output " + source.getName()); completion.callOnSuccess(); }
            @Override public void detachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { audio.add("no output " + source.getName()); completion.callOnSuccess(); }
            @Override public void setOutboundListener(AudioManagerPlatformOutbound outbound) { }
            @Override public void setVolume(OutputAudioSource source, double volume) { }
            @Override public void setAudioOptions(AudioManager.AudioOptions options) { }
            @Override public void setOutputsPaused(boolean paused) { }
        };
        classes.hardwareDevice = new Phone();
        classes.videoEncoderClass = Encoder.class;
        classes.webRtcPlatformClass = WebRtcDirectChannelTest.FakePlatform.class;
        AndroidXmppConnection xmpp = new AndroidXmppConnection();
        classes.xmppConnectionPlatform = xmpp;
        classes.rosterPlatform = xmpp.getRoster();
        classes.communicationPlugin = xmpp;
        AppSession.instance = null;
        MonitorComm.instance = null;
        classes.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        CommonApp.instance = new MonitorsApp(CommonDatabase.instance, UserDefaults.getInstance());
        AudioManager.instance = null;
        // the finished activity log goes to the cloud backend, here a closed port on this machine
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id", "http://127.0.0.1:9/parse", "client-key", null);
        PersistentAppState.getInstance().saveState(PbAppState.State.getDefaultInstance());
        station = new BabyStation();
        // both parents are paired devices in the roster
        AppSession.getInstance().xmppClient.roster.devices.add(new XmppDevice("Mum", MUM, PairingGroup.others, false));
        AppSession.getInstance().xmppClient.roster.devices.add(new XmppDevice("Dad", DAD, PairingGroup.others, false));
    }

    @After
    public void tearDown() {
        BabyStation.CONFIGURATION.lullabiesEnabled = true;
        if (station != null) {
            station.release();
        }
        AudioManager.instance = null;
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
    }

    /** A parent's request as the comm layer delivers it; the answer is kept instead of sent. */
    private static MonitorsRpcRequests.StartMonitoringRpcRequest start(Jid from, List<MonitorsRpcResponses.StartMonitoringRpcResponse> answers) {
        MonitorsRpcRequests.StartMonitoringRpcRequest request = new MonitorsRpcRequests.StartMonitoringRpcRequest(PbComm.StartMonitoringRPCRequest.newBuilder()
                .setVersionInfo(PbComm.DataBuildInformation.newBuilder().setVersion("6.2.1"))
                .addSupportedFeatures(PbComm.SupportedFeaturesType.MESSAGE_PACK)
                .build()) {
            @Override
            public void response(MonitorsRpcResponses.StartMonitoringRpcResponse response) {
                answers.add(response);
            }
        };
        request.setFrom(from);
        return request;
    }

    private static MonitorsRpcRequests.StopMonitoringRpcRequest stop(Jid from, List<String> answers) {
        MonitorsRpcRequests.StopMonitoringRpcRequest request = new MonitorsRpcRequests.StopMonitoringRpcRequest() {
            @Override
            public void response(MonitorsRpcResponses.StopMonitoringRpcResponse response) {
                answers.add("stopped " + from.getBare());
            }
        };
        request.setFrom(from);
        return request;
    }

    @Test
    public void aStartIsRefusedWhileTheMicrophoneIsOff() {
        List<MonitorsRpcResponses.StartMonitoringRpcResponse> answers = new ArrayList<>();
        MonitorComm.eventBus.post(start(MUM, answers));

        assertEquals(1, answers.size());
        assertEquals(PbComm.StartRPCResultCode.SRPC_NO_AUDIO, answers.get(0).pb.getResultCode());
        assertFalse(station.hasConnectedStations());
        assertEquals(BabyStationMonitoringState.NO_ACTIVE_MONITORING, station.monitoringState);
    }

    @Test
    public void parentsJoinTheSameMonitoringAndTheLastStopEndsIt() {
        station.initialize();
        List<MonitorsRpcResponses.StartMonitoringRpcResponse> answers = new ArrayList<>();

        MonitorComm.eventBus.post(start(MUM, answers));
        assertEquals(1, answers.size());
        PbComm.StartMonitoringRPCResponse first = answers.get(0).pb;
        assertEquals(PbComm.StartRPCResultCode.SRPC_OK, first.getResultCode());
        assertEquals(station.monitoringId, first.getMonitoringId());
        assertEquals(BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, station.monitoringState);
        assertEquals(MUM, station.getConnectedSessions().get(0).remoteJid);
        assertEquals(List.of("output android"), audio);
        PbAppState.BabyStationState.ConnectedBabyStationState remembered = PersistentAppState.getInstance().state
                .getBabyStation().getConnectedBabyStationsMap().get(MUM.getBare());
        assertEquals(MUM.getFull(), remembered.getJid());
        assertEquals("6.2.1", remembered.getParentStationVersion());

        // the quiet delay of the activity log runs out: its sleeping event reaches the parent's
        // notifications
        station.activeSession.lowStateMachine.setState(EventState.LOW);
        assertEquals(ActivityLogEventType.SLEEPING, station.getSession(MUM).notificationsGenerator.currentEvent.getType());

        // a second parent joins the running monitoring under the same id
        MonitorComm.eventBus.post(start(DAD, answers));
        assertEquals(2, answers.size());
        assertEquals(station.monitoringId, answers.get(1).pb.getMonitoringId());
        assertEquals(2, station.getConnectedSessions().size());

        // each stop removes only its parent; the last one ends the monitoring
        List<String> stops = new ArrayList<>();
        MonitorComm.eventBus.post(stop(MUM, stops));
        assertEquals(List.of("stopped mum__1@localhost"), stops);
        assertNull(station.getSession(MUM));
        assertEquals(BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, station.monitoringState);
        assertTrue(audio.contains("no output android"));

        MonitorComm.eventBus.post(stop(DAD, stops));
        assertEquals(2, stops.size());
        assertFalse(station.hasConnectedStations());
        assertEquals(BabyStationMonitoringState.NO_ACTIVE_MONITORING, station.monitoringState);
    }

    @Test
    public void aParentsAnswerToTheStationsStopThatComesAfterItsRemovalChangesNothing() {
        station.initialize();
        MonitorComm.eventBus.post(start(MUM, new ArrayList<>()));
        BabyToParentSession mum = station.getSession(MUM);
        List<String> stops = new ArrayList<>();
        station.stopAllSessions(station.getConnectedSessions(), PbComm.StopFromBSRpcReasonCode.STOP_REASON_USER_STOP, () -> stops.add("stopped"));
        assertFalse(station.hasConnectedStations());
        assertEquals(List.of("output android", "no output android"), audio);

        // the answer, taken from the RPC processor before the removal dropped its request
        new BabyStationRpcCallback(() -> stops.add("answered"), station, mum).onResponse(new CommonRpcResponses.EmptyRpcResponse());
        assertEquals(List.of("output android", "no output android"), audio);
        assertEquals(BabyStationMonitoringState.NO_ACTIVE_MONITORING, station.monitoringState);
    }

    @Test
    public void aStartRefusedInTheBackgroundWhileMonitoringRunsAddsNoSession() {
        station.initialize();
        List<MonitorsRpcResponses.StartMonitoringRpcResponse> answers = new ArrayList<>();
        MonitorComm.eventBus.post(start(MUM, answers));
        AppFocus.getInstance().state = AppFocus.State.BACKGROUND;
        try {
            MonitorComm.eventBus.post(start(DAD, answers));
        } finally {
            AppFocus.getInstance().state = AppFocus.State.FOREGROUND;
        }

        assertEquals(2, answers.size());
        assertEquals(PbComm.StartRPCResultCode.SRPC_BS_ON_BACKGROUND, answers.get(1).pb.getResultCode());
        assertNull(station.getSession(DAD));
        assertEquals(1, station.getConnectedSessions().size());
        assertEquals(BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, station.monitoringState);
    }

    @Test
    public void goingToTheBackgroundWithAParentConnectedKeepsTheConnectedPresence() {
        station.initialize();
        MonitorComm.eventBus.post(start(MUM, new ArrayList<>()));
        assertEquals(PresenceStatus.SENDER_CONNECTED, SenderStation.presenceManager.presence.status);

        station.focusListener.onFocusStateChanged(AppFocus.State.BACKGROUND);

        assertEquals(PresenceStatus.SENDER_CONNECTED, SenderStation.presenceManager.presence.status);
    }

    @Test
    public void anOwnDevicesFirstStartWithoutAvatarKeepsTheStationsAvatar() {
        Jid tablet = Jid.parse("tablet__3@localhost/android");
        AppSession.getInstance().xmppClient.roster.devices.add(new XmppDevice("Tablet", tablet, PairingGroup.myDevices, false));
        station.initialize();
        station.localSettings.setAvatarId("avatar-1");

        List<MonitorsRpcResponses.StartMonitoringRpcResponse> answers = new ArrayList<>();
        MonitorComm.eventBus.post(start(tablet, answers));

        assertEquals(PbComm.StartRPCResultCode.SRPC_OK, answers.get(0).pb.getResultCode());
        assertEquals("avatar-1", station.localSettings.avatarId);
    }
}
