package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import static org.junit.Assert.assertEquals;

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
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannelTest;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.stations.AudioMonitorTest;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbAppState;

/**
 * While the baby station monitors on its own (independent run), the parents without a session are
 * reached too: all paired parents, or only the ones the user picked for notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class IndependentRunNotificationsTest {

    private static final Jid MUM = Jid.parse("mum__1@localhost/android");
    private static final Jid DAD = Jid.parse("dad__2@localhost/android");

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
            @Override public void attachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void detachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void setOutboundListener(AudioManagerPlatformOutbound outbound) { }
            @Override public void setVolume(OutputAudioSource source, double volume) { }
            @Override public void setAudioOptions(AudioManager.AudioOptions options) { }
            @Override public void setOutputsPaused(boolean paused) { }
        };
        classes.hardwareDevice = new BabyStationRpcTest.Phone();
        classes.videoEncoderClass = BabyStationRpcTest.Encoder.class;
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
        PersistentAppState.getInstance().saveState(PbAppState.State.getDefaultInstance());
        station = new BabyStation();
        AppSession.getInstance().xmppClient.roster.devices.add(new XmppDevice("Mum", MUM, PairingGroup.others, false));
        AppSession.getInstance().xmppClient.roster.devices.add(new XmppDevice("Dad", DAD, PairingGroup.others, false));
    }

    @After
    public void tearDown() {
        BabyStation.CONFIGURATION.lullabiesEnabled = true;
        station.release();
        AudioManager.instance = null;
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
    }

    private List<Jid> reached() {
        List<Jid> jids = new ArrayList<>();
        station.forEachStation(jids::add);
        return jids;
    }

    @Test
    public void anIndependentRunReachesAllParentsOrOnlyThePickedOnes() {
        // without an independent run only connected parents are reached, and there are none
        assertEquals(List.of(), reached());

        station.independentRun.running = true;
        assertEquals(List.of(MUM, DAD), reached());

        UserDefaults.getInstance().setBoolean(IndependentRunNotificationsConfiguration.ENABLE_TO_EVERYBODY_KEY, false);
        UserDefaults.getInstance().putString(IndependentRunNotificationsConfiguration.SEND_TO_JIDS_KEY, "[\"" + DAD.getBare() + "\"]", false);
        assertEquals(List.of(DAD), reached());
    }
}
