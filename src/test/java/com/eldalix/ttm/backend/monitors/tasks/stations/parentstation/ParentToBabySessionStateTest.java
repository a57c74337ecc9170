package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginInbound;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginOutbound;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkType;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.helpers.GetRemoteConfigCallback;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.helpers.RemoteConfigProvider;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.battery.Battery;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.common.tasks.p2p.PingableService;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannelTest;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.common.tasks.stations.AudioMonitorTest;
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.common.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState;
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationRpcTest;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyToParentSession;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode.NightModeDelayedAudio;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode.NightModeFunctionality;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbAppState;
import pb.PbComm;

/**
 * A parent station and a baby station in one process, joined by a stand-in XMPP server: the
 * parent's view follows the baby's updates (awake/sleeping in the activity log, the last noise,
 * the battery crossing into low, a state update clearing a network error after a failed ping);
 * offline mode takes the baby's session offline and keeps the parent's state for a restore, and
 * coming back online brings the baby's updates back. Runs on the app's platform classes (MyApp)
 * with microphone and audio outputs faked at the platform boundary.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentToBabySessionStateTest {

    private static final Jid BABY = Jid.parse("nursery__1@localhost/android");
    private static final Jid MUM = Jid.parse("mum__2@localhost/android");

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
        @Override public String getDeviceName() { return "Phone"; }
    }

    /** The XMPP server between the two phones: what one station sends, the other receives. */
    static class Server implements CommunicationPluginInbound {
        CommunicationPluginOutbound outbound;
        @Override public boolean isReady() { return true; }
        @Override public void setOutbound(@Nonnull CommunicationPluginOutbound outbound) { this.outbound = outbound; }
        @Override public void sendEnvelope(@Nonnull Jid to, @Nonnull PbComm.Envelope envelope, @Nonnull ChannelName channel) {
            outbound.onEnvelopeReceived(to.equals(BABY) ? MUM : BABY, envelope, channel);
        }
    }

    private final List<String> heard = new ArrayList<>();
    private CrashlyticsLoggerInbound crashReporter;
    private BabyStation baby;
    private ParentStation parent;
    private ParentToBabySession session;

    @Before
    public void setUp() throws InterruptedException {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(@Nonnull Runnable runnable) {
                runnable.run();
            }
        };
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
        // the crash reporter takes the keys the comm layer sets and drops them
        crashReporter = CrashlyticsLogger.backend;
        CrashlyticsLogger.enabled = true;
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> null);
        CommonDatabase.instance = new MonitorsDatabase();
        // the awake recordings go to the app's own folders
        FileManager.instance = null;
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
        classes.hardwareDevice = new Phone();
        classes.videoEncoderClass = BabyStationRpcTest.Encoder.class;
        classes.webRtcPlatformClass = WebRtcDirectChannelTest.FakePlatform.class;
        AndroidXmppConnection xmpp = new AndroidXmppConnection();
        classes.xmppConnectionPlatform = xmpp;
        classes.rosterPlatform = xmpp.getRoster();
        classes.communicationPlugin = new Server();
        AppSession.instance = null;
        MonitorComm.instance = null;
        classes.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            { currentType = NetworkType.WIFI; }
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        CommonApp.instance = new MonitorsApp(CommonDatabase.instance, UserDefaults.getInstance());
        // remote config as fetched: no values, each reader takes its default
        CommonApp.instance.remoteConfig = new RemoteConfig(new RemoteConfigProvider() {
            @Override public HashMap<String, String> getConfig() { return new HashMap<>(); }
            @Override public void fetch(GetRemoteConfigCallback callback) { }
        }, null);
        AudioManager.instance = null;
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id", "http://127.0.0.1:9/parse", "client-key", null);
        PersistentAppState.getInstance().saveState(PbAppState.State.getDefaultInstance());
        // each station knows the other as a paired device
        XmppDevice nursery = new XmppDevice("Nursery", BABY, PairingGroup.others, false);
        nursery.presence = new Presence(PresenceStatus.SENDER, null);
        XmppDevice mum = new XmppDevice("Mum", MUM, PairingGroup.others, false);
        mum.presence = new Presence(PresenceStatus.RECEIVER, null);
        AppSession.getInstance().xmppClient.roster.devices.add(nursery);
        AppSession.getInstance().xmppClient.roster.devices.add(mum);

        Battery.instance.status = new BatteryStatus(50, PbComm.BatteryStatus.BatteryState.DISCHARGING);
        baby = new BabyStation();
        baby.initialize();
        parent = new ParentStation();
        parent.startMonitoring(new BabyStationToConnect(nursery, null, false), new StartCallbacks.StartMonitoringCallback() {
            @Override public void onMonitoringStarted(@Nonnull ParentToBabySession started) { session = started; }
            @Override public void onMonitoringFailed(@Nonnull BabyStationToConnect failed, @Nonnull StartCallbacks.StartMonitoringError error) { heard.add("failed " + error); }
        });
        await("the baby station accepts the parent", () -> session != null);
        session.addStateListener(recorder());
        heard.clear();
    }

    @After
    public void tearDown() {
        BabyStation.CONFIGURATION.lullabiesEnabled = true;
        try {
            if (parent != null) {
                parent.release();
            }
        } finally {
            if (baby != null) {
                baby.release();
            }
        }
        AudioManager.instance = null;
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
        Battery.instance.status = new BatteryStatus(-1, PbComm.BatteryStatus.BatteryState.UNKNOWN);
        CrashlyticsLogger.backend = crashReporter;
    }

    /** Lets the messaging thread deliver and the main thread run what it posts. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private ParentStationStateProxy.UpdateListener recorder() {
        return new ParentStationStateProxy.UpdateListener() {
            @Override public void onAvatarChanged(StationAvatar avatar) { }
            @Override public void onRecentActivityUpdated(@Nullable Long deltaTimeMs, @Nonnull RecentActivityProcessor.RecentActivityType type) { heard.add("activity " + type); }
            @Override public void onElapsedTime(long ms) { }
            @Override public void onVolumeChanged(double level) { }
            @Override public void onStationDeviceChanged(@Nonnull StationDevice device) { }
            @Override public void onStateErrorChanged(ParentStationError error) { heard.add("error " + error); }
            @Override public void onBatteryStatusChanged(@Nonnull BatteryStatus status) { if (status != null) heard.add("battery " + status.level); }
            @Override public void onUpdateFinished() { heard.add("low battery"); }
            @Override public void onRefresh() { }
            @Override public void onMonitorStateChanged(@Nonnull MonitorState state) { }
            @Override public void onMotionDetectorProblem(@Nonnull ParentStationStateProxy.MotionDetectorProblem problem) { }
        };
    }

    /** The baby's phone measures its battery. */
    private void batteryOfTheBaby(int level) {
        BatteryStatus status = new BatteryStatus(level, PbComm.BatteryStatus.BatteryState.DISCHARGING);
        baby.batteryMonitor.status = status;
        baby.batteryMonitor.listeners.dispatch(l -> l.onStatusChanged(status));
    }

    @Test
    public void theParentFollowsTheBabysAwakeSleepingNoiseAndBattery() throws InterruptedException {
        assertEquals(baby.monitoringId, session.monitoringId);
        assertEquals(AbstractConnectedSession.ConnectionState.ONLINE, session.connectionState);
        BabyToParentSession mumOnTheBaby = baby.getSession(MUM);

        // the parent opens the activity log: the baby's awake and sleeping events reach it
        session.getActivityLogFunctionality().requestActivityLog(null, true);
        await("the activity log is loaded", () -> session.getActivityLogFunctionality().loaded && mumOnTheBaby.activityLogActive);
        baby.micMonitor.setVoiceState(VoiceState.NOISY);
        await("the baby is awake", () -> session.getActivityLogFunctionality().sessionModel.inProgressEvent.type == ActivityLogEventType.AWAKE);
        baby.micMonitor.setVoiceState(VoiceState.SILENT);
        baby.activeSession.lowStateMachine.setState(EventState.LOW);
        await("the baby sleeps", () -> session.getActivityLogFunctionality().sessionModel.inProgressEvent.type == ActivityLogEventType.SLEEPING);

        // the next state update tells when the last noise ended: a recent noise
        baby.micMonitor.setVoiceState(VoiceState.NOISY);
        await("the last noise is recent", () -> heard.contains("activity NOISE"));

        // the battery warns once, when it crosses into low
        heard.clear();
        batteryOfTheBaby(30);
        batteryOfTheBaby(10);
        batteryOfTheBaby(9);
        await("the battery is low", () -> heard.contains("battery 9"));
        assertEquals(List.of("battery 30", "battery 10", "low battery", "battery 9"),
                heard.stream().filter(s -> s.contains("battery")).collect(Collectors.toList()));

        // a failed slow ping blames the baby's network; its next state update proves the path again
        AppSession.getInstance().xmppClient.xmppConnection.state = XmppConnection.XmppConnectionState.CONNECTED;
        session.pingableService.pingState = PingableService.PingState.EXPIRED_SLOW;
        session.pingListener.onPingExpired(PingableService.PingMode.SLOW);
        await("the baby's network is blamed", () -> heard.contains("error HIS_NETWORK_ERROR"));
        baby.sendStateUpdate();
        await("the error is cleared", () -> heard.contains("error null"));
        assertNull(session.getCurrentState().error);
    }

    @Test
    public void offlineModeQuietsTheBabyAndComingBackOnlineBringsItsUpdatesBack() throws InterruptedException {
        // with the server connection up, going offline is soft: the sessions go offline on the baby
        AppSession.getInstance().xmppClient.xmppConnection.state = XmppConnection.XmppConnectionState.CONNECTED;
        BabyToParentSession mumOnTheBaby = baby.getSession(MUM);
        parent.offlineModeManager.goOffline();
        await("the baby takes the parent offline", () -> mumOnTheBaby.connectionState == AbstractConnectedSession.ConnectionState.OFFLINE);
        await("the parent's offline start is answered", () -> !session.backgroundOfflineMode.starting);
        assertTrue(parent.offlineModeManager.isOffline());
        assertTrue(mumOnTheBaby.backgroundMode);
        // the parent keeps what it needs to restore the session
        PbAppState.ParentStationState.ConnectedParentStationState saved = PersistentAppState.getInstance().getConnectedParentStation(BABY);
        assertEquals(baby.monitoringId, saved.getMonitoringId());

        // the battery runs down while the parent is away
        batteryOfTheBaby(40);

        // back online: the baby's session is online again and its answer brings the current state
        parent.offlineModeManager.goOnline();
        await("the baby takes the parent back in the foreground", () -> mumOnTheBaby.connectionState == AbstractConnectedSession.ConnectionState.ONLINE
                && !mumOnTheBaby.backgroundMode);
        assertFalse(parent.offlineModeManager.isOffline());
        assertNull(PersistentAppState.getInstance().getConnectedParentStation(BABY));
        await("the parent knows the battery", () -> heard.contains("battery 40"));

        // and the baby's next updates reach the parent again
        batteryOfTheBaby(39);
        await("the next battery update reaches the parent", () -> heard.contains("battery 39"));
    }

    @Test
    public void theBabysAudioErrorGoesWhenItsAudioRunsAgain() throws InterruptedException {
        BabyToParentSession mumOnTheBaby = baby.getSession(MUM);
        mumOnTheBaby.sendMessage(new CommonMessages.SenderStationAudioStateMessage(PbComm.SenderStationAudioStateMessage.newBuilder()
                .setState(PbComm.SenderStationAudioStateMessage.SenderStationAudioState.STOPPED).build()));
        await("the baby's audio stopped", () -> heard.contains("error HIS_AUDIO_INTERRUPTION_DEFAULT"));

        // a short loss keeps the error; the battery update sent after it shows that it has arrived
        mumOnTheBaby.sendMessage(CommonMessages.SenderStationAudioStateMessage.audioLostTemporarily(
                PbComm.SenderStationAudioStateMessage.InterruptionReason.UNKNOWN_REASON));
        batteryOfTheBaby(33);
        await("the loss has arrived", () -> heard.contains("battery 33"));
        assertEquals(ParentStationError.HIS_AUDIO_INTERRUPTION_DEFAULT, session.getCurrentState().error);

        mumOnTheBaby.sendMessage(CommonMessages.SenderStationAudioStateMessage.audioOnAgain());
        await("the error is cleared", () -> session.getCurrentState().error == null);
    }

    @Test
    public void stoppedListeningModeTakesTheOutputOutOfIt() throws InterruptedException {
        List<Exception> answers = new ArrayList<>();
        session.listeningMode.setListening(true, answers::add);
        await("listening starts", () -> answers.size() == 1);
        session.listeningMode.setListening(false, answers::add);
        await("listening stops", () -> answers.size() == 2);
        assertFalse(session.listeningMode.listening);
        assertFalse(session.audioReceiver.state.listeningMode);
    }

    @Test
    public void nightModeTurnedOffDuringTheCalmDelayLeavesTheSoundOn() throws InterruptedException {
        NightModeDelayedAudio.userDefaults.cache.put("delayedAudioSeconds", "3");
        NightModeFunctionality nightMode = session.nightMode;
        nightMode.start();
        await("night mode runs", () -> nightMode.active);
        nightMode.stateProxyListener.onMonitorState(MonitorState.NOISY);
        nightMode.stateProxyListener.onMonitorState(MonitorState.PEACE);
        assertTrue(nightMode.delayedAudio.muteTask.timer.isRunning());

        nightMode.stop();
        // the pending mute is gone with night mode
        assertFalse(nightMode.delayedAudio.muteTask.timer.isRunning());
        assertFalse(nightMode.delayedAudio.muted);
        assertFalse(session.audioReceiver.state.mutedForDelayedPlayback);
    }
}
