package com.eldalix.ttm.backend.common.tasks.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.core.AndroidDiscoveryManager;
import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppConnection;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginInbound;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginOutbound;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pb.PbComm;

/**
 * Pairing: roster groups, and the answers of the pairing cloud functions (requestDevicePairing,
 * generatePairingCode, the pairing-code lookup) from a Parse server on 127.0.0.1 read into the
 * app's pairing results.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /** Crash reporting as it was before the test. */
    private boolean crashLogging;
    private CrashlyticsLoggerInbound crashBackend;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> keychainStore = new HashMap<>();

    public static class Focus implements AppFocus.AppFocusPlatformInbound {
        @Override
        public void setOutbound(AppFocus.AppFocusPlatformOutbound outbound) {
        }
    }

    @Before
    public void setUp() throws Exception {
        crashLogging = CrashlyticsLogger.enabled;
        crashBackend = CrashlyticsLogger.backend;
        OpenHelperCreator.instance = new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new AndroidOpenHelper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        };
        CommonDatabase.instance = new MonitorsDatabase();
        UserDefaults.instance = null;
        CommonPlatformClasses platform = new CommonPlatformClasses();
        platform.keychain = new IKeychain() {
            @Override
            public void put(String key, String value) {
                keychainStore.put(key, value);
            }

            @Override
            public String get(String key) {
                return keychainStore.get(key);
            }

            @Override
            public void remove(String key) {
                keychainStore.remove(key);
            }
        };
        platform.httpClientClass = HttpImplementation.class;
        platform.appFocusPlatformClass = Focus.class;
        AndroidXmppConnection xmpp = new AndroidXmppConnection();
        platform.xmppConnectionPlatform = xmpp;
        platform.rosterPlatform = xmpp.getRoster();
        platform.communicationPlugin = xmppOut;
        platform.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        platform.discoveryManagerClass = AndroidDiscoveryManager.class;
        platform.hardwareDevice = new Device();
        CommonPlatformClasses.instance = platform;
        Core.INSTANCE.setApp(new Core.App("com.eldalix.android.ttmonitor"));
        Core.INSTANCE.setBuildConfig(new Core.BuildConfig(false, false));

        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id",
                "http://127.0.0.1:" + server.getPort() + "/parse", "client-key", null);
        ParseCurrentUser.instance = new ParseCurrentUser();
        CommonConfiguration.instance = new MonitorsConfiguration();
        XmppLoginManager.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        CrashlyticsLogger.enabled = crashLogging;
        CrashlyticsLogger.backend = crashBackend;
    }

    @Test
    public void rosterGroupsReadFromTheirJson() {
        assertSame(PairingGroup.myDevices, PairingGroup.fromJson("{\"type\":\"myDevices\"}"));

        PairingGroup others = PairingGroup.fromJson("{\"type\":\"others\",\"familyName\":\"Smith\"}");
        assertSame(PairingGroup.others, others);
        assertEquals("Smith", others.getFamilyName());
        assertNull(PairingGroup.fromJson("{\"type\":\"x\"}").getFamilyName());
        // A group name that is no JSON counts as another family's.
        assertSame(PairingGroup.others, PairingGroup.fromJson("not json"));
    }

    /** Calls the function against the local server with the pairing callback of the given kind. */
    private void call(String function, int kind, Object callback) {
        ParseCloud.callFunction(function, new HashMap<>(), new PairingParseCallback(kind, callback), true);
    }

    private void answer(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    @Test
    public void devicePairingRequestAnswers() throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        DevicePairingCloudCode.RequestDevicePairingCallback callback = new DevicePairingCloudCode.RequestDevicePairingCallback() {
            @Override
            public void onSuccess(@Nonnull String requestId, @Nonnull String pairingType) {
                results.add(requestId + "/" + pairingType);
            }

            @Override
            public void onError(@Nonnull RequestDevicePairingError error) {
                results.add(error);
            }
        };
        answer(200, "{\"result\":{\"requestId\":\"q1\",\"pairingType\":\"OUR_FAMILY\"}}");
        answer(400, "{\"code\":141,\"error\":\"deviceNotFound\"}");
        answer(400, "{\"code\":141,\"error\":\"requestedDeviceBelongsToMe\"}");
        answer(400, "{\"code\":141,\"error\":\"other\"}");
        for (Object expected : new Object[]{"q1/OUR_FAMILY", RequestDevicePairingError.DEVICE_NOT_FOUND,
                RequestDevicePairingError.REQUESTED_DEVICE_BELONGS_TO_ME, RequestDevicePairingError.FAILED}) {
            call("requestDevicePairing", 0, callback);
            assertEquals(expected, results.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void generatedPairingCodeIsCachedBeforeItIsReported() throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        IGeneratePairingCodeCallback callback = new IGeneratePairingCodeCallback() {
            @Override
            public void onSuccess(String pairingCode) {
                results.add(pairingCode + "/" + PairingCodeGenerator.cache.code);
            }

            @Override
            public void onError(Exception e) {
                results.add(e);
            }
        };
        PairingCodeGenerator.cache = null;
        // The cached code belongs to this device's XMPP login.
        keychainStore.put("XMPPLoginUsername", "abc__5");
        keychainStore.put("XMPPLoginPassword", "pw");
        answer(400, "{\"code\":141,\"error\":\"no\"}");
        call("generatePairingCode", 2, callback);
        assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof Exception);
        assertNull(PairingCodeGenerator.cache);

        answer(200, "{\"result\":{\"code\":\"4711\"}}");
        call("generatePairingCode", 2, callback);
        assertEquals("4711/4711", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void pairingCodeLookupAnswers() throws Exception {
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        IPairingCodeInfoCallback callback = (info, error) -> results.add(new Object[]{info, error});
        String info = "{\"result\":{\"xmppLogin\":\"abc__5@localhost\",\"deviceName\":\"Tablet\",\"code\":\"4711\","
                + "\"isPaired\":%s,\"expirationDate\":{\"__type\":\"Date\",\"iso\":\"2030-01-01T00:00:00.000Z\"},"
                + "\"user\":{\"objectId\":\"u1\"}}}";

        answer(200, String.format(info, "false"));
        call("getPairingCodeInfo", 3, callback);
        Object[] free = results.poll(10, TimeUnit.SECONDS);
        PairingCodeInfo codeInfo = (PairingCodeInfo) free[0];
        assertEquals("Tablet", codeInfo.name);
        assertFalse(codeInfo.paired);
        assertNull(free[1]);

        // An already paired code comes with its info and the error.
        answer(200, String.format(info, "true"));
        call("getPairingCodeInfo", 3, callback);
        Object[] paired = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(paired[0]);
        assertEquals(GetPairingCodeInfoError.alreadyPaired, paired[1]);

        Map<String, GetPairingCodeInfoError> errors = new HashMap<>();
        errors.put("code_not_found", GetPairingCodeInfoError.codeNotFound);
        errors.put("code_expired", GetPairingCodeInfoError.codeExpired);
        errors.put("busy", GetPairingCodeInfoError.failed);
        for (Map.Entry<String, GetPairingCodeInfoError> error : errors.entrySet()) {
            answer(400, "{\"code\":141,\"error\":\"" + error.getKey() + "\"}");
            call("getPairingCodeInfo", 3, callback);
            Object[] failed = results.poll(10, TimeUnit.SECONDS);
            assertNull(failed[0]);
            assertEquals(error.getValue(), failed[1]);
        }
    }
    /** Records what the receiver tells its listener. */
    private static class Heard implements PairingRequestReceiverListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override public void onPairingRequest(@Nonnull PairingRequestReceiver r, @Nonnull String deviceName, @Nonnull DeviceType type, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { events.add("request " + deviceName); }
        @Override public void onPairingTypeChanged(@Nonnull PairingRequestReceiver r, @Nonnull PbComm.PairingType type, @Nonnull PairingDevice device) { events.add("type"); }
        @Override public void onPairingAccepted(@Nonnull PairingRequestReceiver r, @Nonnull String jid, @Nonnull String name, @Nonnull DeviceType type, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { events.add("accepted " + name); }
        @Override public void onPairingConfirmed(@Nonnull PairingRequestReceiver r, @Nonnull String jid, String name, @Nonnull DeviceType type, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { events.add("confirmed " + name); }
        @Override public void onPairingResult(@Nonnull PairingRequestReceiver r, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingFailureCallback callback) { events.add("result"); }
        @Override public void onPairingFailed(@Nonnull PairingRequestReceiver r, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { events.add("failed"); }
        @Override public void onPairingCancelled(@Nonnull PairingRequestReceiver r) { events.add("cancelled"); }
        @Override public void onAutoPairing(@Nonnull PairingRequestReceiver r, @Nonnull String name, @Nonnull DeviceType type, boolean immediately, @Nonnull PairingRequestNotifier confirm, @Nonnull PairingRequestNotifier fail) { events.add("auto " + name); }
        @Override public void onPairingFinished(@Nonnull PairingRequestReceiver r) { events.add("finished"); }
        @Override public void onPairingSucceeded(PairingRequestReceiver r, @Nonnull PbComm.PairingType type, @Nonnull PairingDevice device) { events.add("succeeded"); }
        @Override public void onIncomingPairingRequest(@Nonnull PairingRequestReceiver r, @Nonnull SimpleCallback accept, @Nonnull SimpleCallback reject) { events.add("incoming"); }
        @Override public void onPairingError(@Nonnull PairingRequestReceiver r, @Nonnull PairingRequestNotifier retry, @Nonnull PairingFailureCallback cancel) { events.add("error"); }
    }

    private static CommonMessages.RequestPairingMessage request(PbComm.PairingType type, PbComm.PairingSource source, String code) {
        CommonMessages.RequestPairingMessage message = new CommonMessages.RequestPairingMessage(type, source, "q1", "Phone", "Smith", null, null, code);
        message.setFrom(Jid.parse("other__5@localhost/android"));
        return message;
    }

    static class Device extends AbstractHardwareDevice {
        @Override public String getPlatform() { return "android"; }
        @Override public String getManufacturer() { return "test"; }
        @Override public String getOsVersion() { return "15"; }
        @Override public boolean isTablet() { return true; }
        @Override public boolean hasFeature(String feature) { return false; }
        @Override public String getSerialNumber() { return "serial"; }
        @Override public int getDisplayDensity() { return 320; }
        @Override public String getModel() { return "model"; }
        @Override public String getBrand() { return "brand"; }
        @Override public DeviceType getDeviceType() { return DeviceType.android; }
        @Override public String getDeviceName() { return "Tablet"; }
    }

    /** What the app sends over XMPP, as its communication plugin hands it to the platform. */
    private final List<PbComm.Envelope> sent = new CopyOnWriteArrayList<>();
    private final CommunicationPluginInbound xmppOut = new CommunicationPluginInbound() {
        @Override public boolean isReady() { return true; }
        @Override public void setOutbound(@Nonnull CommunicationPluginOutbound outbound) { }
        @Override public void sendEnvelope(@Nonnull Jid jid, @Nonnull PbComm.Envelope envelope, @Nonnull ChannelName channelName) { sent.add(envelope); }
    };

    /** The result of the last pairing response sent, or null if none was sent. */
    private PbComm.RequestPairingResult lastResponse() {
        if (sent.isEmpty()) {
            return null;
        }
        return sent.get(sent.size() - 1).getMessage().getRequestPairingResponseMessage().getResult();
    }

    @Test
    public void nearbyRequestsMustCarryTheAdvertisedSecurityCode() throws Exception {
        keychainStore.put("currentUser", new JSONObject().put("sessionId", "r:1")
                .put("userObject", new JSONObject().put("objectId", "u1").put("email", "a@b.c")).toString());
        UserDefaults.getInstance().setBoolean("currentUserSaved", true);
        ParseCurrentUser.instance = new ParseCurrentUser();
        PlatformThreading.instance = new AndroidPlatformThreading();
        CrashlyticsLogger.enabled = true;
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> null);
        AppSession.instance = null;
        MonitorComm.instance = null;
        CommonApp.instance = new MonitorsApp(CommonDatabase.instance, UserDefaults.getInstance());
        CommonApp.getInstance().autoPairingBroadcaster.securityCode = "secret-1";

        PairingRequestReceiver receiver = new PairingRequestReceiver();
        Heard heard = new Heard();
        receiver.pairingListeners.setListener(heard);

        // A wrong code is refused and nobody is asked.
        receiver.handlePairingRequestMessage(request(PbComm.PairingType.INITIAL, PbComm.PairingSource.AUTO_PAIRING, "guess"));
        ShadowLooper.idleMainLooper();
        assertEquals(PbComm.RequestPairingResult.FAILED, lastResponse());
        assertTrue(heard.events.isEmpty());
        assertFalse(receiver.pairingInProgress);

        // The advertised code goes to the user by pairing type; a second request meanwhile is put off.
        receiver.handlePairingRequestMessage(request(PbComm.PairingType.INITIAL, PbComm.PairingSource.AUTO_PAIRING, "secret-1"));
        ShadowLooper.idleMainLooper();
        assertEquals("request Phone", heard.events.poll());
        assertTrue(receiver.pairingInProgress);
        int count = sent.size();
        receiver.handlePairingRequestMessage(request(PbComm.PairingType.OUR_FAMILY, PbComm.PairingSource.AUTO_PAIRING, "secret-1"));
        assertEquals(PbComm.RequestPairingResult.PAIRING_IN_PROGRESS, lastResponse());
        assertEquals(count + 1, sent.size());

        // A request entered by hand carries no code and is put to the user as it comes.
        receiver.pairingInProgress = false;
        receiver.handlePairingRequestMessage(request(PbComm.PairingType.THEIR_FAMILY, PbComm.PairingSource.MANUAL_PAIRING, ""));
        ShadowLooper.idleMainLooper();
        assertEquals("incoming", heard.events.poll());
    }
}
