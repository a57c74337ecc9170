package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginOutbound;
import com.eldalix.ttm.backend.common.comm.core.multipart.MultipartProcessor;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.cache.MemoryCache;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectCallback;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionError;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionState;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.xmpp.OriginalMonitorApi;
import com.eldalix.ttm.backend.common.tasks.xmpp.ParseResponseCallback;
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterPlatformOutbound;
import com.eldalix.ttm.backend.common.tasks.xmpp.SimpleVCard;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppConnectionType;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.google.protobuf.ByteString;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pb.PbComm;

/**
 * The XMPP login and station traffic against a real server: prosody on 127.0.0.1 at the configured
 * port, started by build/xmpp-server.sh. Credentials come from the registerXmppDevice cloud function
 * (answered by a Parse server on 127.0.0.1), the backend's XmppConnection asks the platform to
 * connect, the test plays the monitor service that runs the Smack connection, and envelopes travel
 * between two logged-in devices as Base64 chat messages. The server lookup is cached in memory, and
 * falls back to the configured server when the cloud cannot answer.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppLoginTest {
    /** Crash reporting as it was before the test. */
    private boolean crashLogging;
    private CrashlyticsLoggerInbound crashBackend;
    private final MockWebServer parseServer = new MockWebServer();
    private final BlockingQueue<Object> rosterEvents = new LinkedBlockingQueue<>();
    private final List<XmppConnection> serviceConnections = new ArrayList<>();
    private AndroidXmppConnection platform;

    public static class Focus implements AppFocus.AppFocusPlatformInbound {
        @Override public void setOutbound(AppFocus.AppFocusPlatformOutbound outbound) { }
    }

    /** Stands for the backend roster (out of the build): records what the platform roster reports. */
    private final RosterPlatformOutbound roster = new RosterPlatformOutbound() {
        @Override public void onDeviceAdded(XmppDevice device, boolean initialLoading) { rosterEvents.add(device); }
        @Override public void onDeviceUpdated(XmppDevice updatedDevice) { }
        @Override public void onDeviceRemoved(XmppDevice device) { }
        @Override public void onVCardReceived(Jid jid, SimpleVCard card) { }
        @Override public void onDisconnected() { rosterEvents.add("loaded"); }
        @Override public void onRosterCleared() { }
    };

    @Before
    public void setUp() throws Exception {
        Core.appContext = RuntimeEnvironment.getApplication();
        Core.INSTANCE.setApp(new Core.App("com.eldalix.android.ttmonitor"));
        Core.INSTANCE.setBuildConfig(new Core.BuildConfig(false, false));
        CommonDatabase.instance = new MonitorsDatabase();
        UserDefaults.instance = null;
        DebugSettings.instance = null;
        AppFocus.instance = null;
        PlatformThreading.instance = new AndroidPlatformThreading();
        CommonConfiguration.instance = new MonitorsConfiguration();

        platform = new AndroidXmppConnection();
        platform.getRoster().registerOutbound(roster);
        // Stands for the comm layer's XMPP plugin (out of the build), which takes the received envelopes.
        platform.setOutbound(new CommunicationPluginOutbound() {
            @Override public void onEnvelopeReceived(Jid jid, PbComm.Envelope envelope, ChannelName channelName) { }
            @Override public void onJidAdded(Jid jid) { }
        });
        CommonPlatformClasses classes = new CommonPlatformClasses();
        classes.appFocusPlatformClass = Focus.class;
        HashMap<String, String> keychain = new HashMap<>();
        classes.keychain = new IKeychain() {
            @Override public void put(String key, String value) { keychain.put(key, value); }
            @Override public String get(String key) { return keychain.get(key); }
            @Override public void remove(String key) { keychain.remove(key); }
        };
        classes.httpClientClass = HttpImplementation.class;
        classes.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        classes.xmppConnectionPlatform = platform;
        classes.rosterPlatform = platform.getRoster();
        classes.communicationPlugin = platform;
        CommonPlatformClasses.instance = classes;
        crashLogging = CrashlyticsLogger.enabled;
        crashBackend = CrashlyticsLogger.backend;
        CrashlyticsLogger.enabled = true;
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> null);

        parseServer.start(InetAddress.getByName("127.0.0.1"), 0);
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id",
                "http://127.0.0.1:" + parseServer.getPort() + "/parse", "client-key", null);
    }

    @After
    public void tearDown() throws Exception {
        for (XmppConnection connection : serviceConnections) {
            connection.changeState(4);
        }
        parseServer.shutdown();
        UserDefaults.instance = null;
        DebugSettings.instance = null;
        AppFocus.instance = null;
        CrashlyticsLogger.enabled = crashLogging;
        CrashlyticsLogger.backend = crashBackend;
    }

    /** A new account on the server, made by in-band registration; the name carries the Android device type. */
    private static String[] newServerAccount() throws Exception {
        String user = UUID.randomUUID().toString().replace("-", "") + "__5";
        String password = "pw-" + UUID.randomUUID();
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost")
                .setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(MonitorsConfiguration.getInstance().xmppServerPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        connection.connect();
        AccountManager accounts = AccountManager.getInstance(connection);
        accounts.sensitiveOperationOverInsecureConnection(true);
        accounts.createAccount(Localpart.from(user), password);
        connection.disconnect();
        return new String[]{user, password};
    }

    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = queue.poll(100, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The server and the device's XMPP account as the cloud functions hand them out. */
    private Object[] serverAndAccountFromCloud(String user, String password) throws Exception {
        parseServer.enqueue(new MockResponse().setBody("{\"result\":{\"host\":\"127.0.0.1\",\"port\":\"" + MonitorsConfiguration.getInstance().xmppServerPort + "\",\"storageId\":\"s1\"}}"));
        parseServer.enqueue(new MockResponse().setBody(new JSONObject().put("result", new JSONObject()
                .put("username", user).put("password", password).put("xmppName", "Kitchen")).toString()));

        BlockingQueue<Object[]> server = new LinkedBlockingQueue<>();
        OriginalMonitorApi.GetXmppServerCallback serverCallback = (host, port, type, storageId) -> server.add(new Object[]{host, port});
        ParseCloud.callFunction("getXmppServer", null, new ParseResponseCallback(0, serverCallback), false);
        Object[] hostAndPort = await(server);

        BlockingQueue<Object> account = new LinkedBlockingQueue<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceType", DeviceType.android.value);
        params.put("deviceName", "Kitchen");
        ParseCloud.callFunction("registerXmppDevice", params, new ParseResponseCallback(2, new OriginalMonitorApi.CreateUserCallback() {
            @Override public void onAccountCreated(String userId, String pw) { account.add(new String[]{userId, pw}); }
            @Override public void onError(ParseException e) { account.add(e); }
        }), false);
        String[] credentials = (String[]) await(account);

        parseServer.takeRequest();
        RecordedRequest register = parseServer.takeRequest();
        assertEquals("/parse/functions/registerXmppDevice", register.getPath());
        assertEquals(5, new JSONObject(register.getBody().readUtf8()).getInt("deviceType"));
        return new Object[]{hostAndPort[0], hostAndPort[1], credentials[0], credentials[1]};
    }

    /** What the monitor service does with the connect intent: a new Smack connection, on its own thread. */
    private XmppConnection serveConnectIntent(AndroidXmppConnection adapter) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Firebase's session service starts once a JVM, with whichever test comes first.
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.google.firebase.")) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("connect intent", intent);
        assertEquals("action.XMPP.CONNECT", intent.getAction());
        XmppConnection connection = new XmppConnection();
        serviceConnections.add(connection);
        adapter.registerNewXmpp(connection);
        connection.setCredential((AndroidXmppConnection.LoginCredential) intent.getSerializableExtra("credential"));
        Thread service = new Thread(() -> connection.changeState(2), "MonitorService");
        service.start();
        service.join(20000);
        return connection;
    }

    /** The backend connection as the session sets it up, connecting with the given login. */
    private com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection backendConnect(
            Object[] cloud, String password, BlockingQueue<Object> results) {
        com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection backend =
                new com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection();
        MonitorsConfiguration configuration = MonitorsConfiguration.getInstance();
        backend.server = (String) cloud[0];
        backend.port = (Integer) cloud[1];
        backend.jid = Jid.parse(cloud[2] + "@" + configuration.xmppDomain + "/" + configuration.xmppResource);
        backend.password = password;
        backend.connect(new XmppConnectCallback() {
            @Override public void onError(XmppConnectionError error) { results.add(error); }
            @Override public void onConnected() { results.add("connected"); }
        });
        return backend;
    }

    @Test
    public void wrongPasswordIsReportedAndNothingLogsIn() throws Exception {
        String[] account = newServerAccount();
        Object[] cloud = serverAndAccountFromCloud(account[0], "not-" + account[1]);

        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection backend = backendConnect(cloud, (String) cloud[3], results);
        XmppConnection connection = serveConnectIntent(platform);

        // The server refuses SCRAM, which the code reports as INIT_ERROR (only a DIGEST-MD5
        // refusal counts as AUTH_ERROR); the backend drops back to DISCONNECTED.
        assertEquals(XmppConnectionError.INIT_ERROR, await(results));
        assertEquals(XmppConnectionState.DISCONNECTED, backend.state);
        assertNull(connection.getConnection());
        assertFalse(rosterEvents.contains("loaded"));
    }

    @Test
    public void serverAnswerIsCachedAndAFailedLookupFallsBackToTheConfiguredServer() throws Exception {
        MemoryCache.instance = null;
        parseServer.enqueue(new MockResponse().setBody("{\"result\":{\"host\":\"127.0.0.1\",\"port\":5222,\"storageId\":\"s1\"}}"));
        parseServer.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":1,\"error\":\"down\"}"));
        BlockingQueue<Object[]> servers = new LinkedBlockingQueue<>();
        OriginalMonitorApi.GetXmppServerCallback callback = (host, port, type, storageId) -> servers.add(new Object[]{host, port, type, storageId});

        ParseCloud.callFunction("getXmppServer", null, new ParseResponseCallback(0, callback), false);
        assertEquals(5222, await(servers)[1]);
        // Kept for the next logins: never expires, due for a refresh after 12 minutes.
        MemoryCache cache = MemoryCache.getInstance();
        JSONObject cached = cache.getJson("xmppConnectionData");
        assertEquals("127.0.0.1", cached.getString("serverAddress"));
        assertEquals("classic", cached.getString("connectionType"));
        assertFalse(cache.shouldRefresh());
        MemoryCache.Entry entry = cache.entries.get("xmppConnectionData");
        assertEquals(-1, entry.expiresAt);
        assertTrue(Math.abs(entry.refreshAt - System.currentTimeMillis() - 720000) < 60000);

        // Cloud down: the configured server, not cached.
        cache.entries.clear();
        MonitorsConfiguration.getInstance().xmppServerPort = 5299;
        ParseCloud.callFunction("getXmppServer", null, new ParseResponseCallback(0, callback), false);
        Object[] fallback = await(servers);
        assertEquals(5299, fallback[1]);
        assertEquals(XmppConnectionType.CLASSIC, fallback[2]);
        assertNull(cache.getJson("xmppConnectionData"));
    }

    @Test
    public void iqDataWithAnAmpersandIsSentAsTextAndTheServerAnswers() throws Exception {
        String[] account = newServerAccount();
        backendConnect(serverAndAccountFromCloud(account[0], account[1]), account[1], new LinkedBlockingQueue<>());
        XmppConnection connection = serveConnectIntent(platform);
        BlockingQueue<Stanza> replies = new LinkedBlockingQueue<>();
        connection.getConnection().addAsyncStanzaListener(replies::add, new StanzaIdFilter("iq-1"));

        connection.sendServerIqPacket("iq-1", "set", "eldalix:iq:setdevicestats", "Tom & Jerry <3");
        // The server reads the stanza and answers it; unescaped, it closes the stream instead.
        assertNotNull(await(replies));
        assertTrue(connection.getConnection().isConnected());
    }

    /** An audio packet as the station's audio message builds it. */
    private static AbstractMessage<PbComm.AudioPacket> audio(int bytes) {
        byte[] data = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            data[i] = (byte) (i * 31);
        }
        return new AbstractMessage<PbComm.AudioPacket>(PbComm.AudioPacket.newBuilder().setData(ByteString.copyFrom(data)).build()) {
            @Override
            public void buildMessage() {
                pbMessageBuilder.setAudioPacket(pbMessage);
            }
        };
    }

    @Test
    public void envelopesCrossTheServerDecodedAndLargeOnesInParts() throws Exception {
        String[] babyAccount = newServerAccount();
        String[] parentAccount = newServerAccount();

        // Baby station: this test's platform adapter.
        backendConnect(serverAndAccountFromCloud(babyAccount[0], babyAccount[1]), babyAccount[1], new LinkedBlockingQueue<>());
        XmppConnection baby = serveConnectIntent(platform);

        // Parent station: a second adapter whose received envelopes are recorded.
        AndroidXmppConnection parentPlatform = new AndroidXmppConnection();
        parentPlatform.getRoster().registerOutbound(roster);
        BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        parentPlatform.setOutbound(new CommunicationPluginOutbound() {
            @Override public void onEnvelopeReceived(Jid jid, PbComm.Envelope envelope, ChannelName channelName) { received.add(new Object[]{jid, envelope}); }
            @Override public void onJidAdded(Jid jid) { }
        });
        CommonPlatformClasses.getInstance().xmppConnectionPlatform = parentPlatform;
        backendConnect(serverAndAccountFromCloud(parentAccount[0], parentAccount[1]), parentAccount[1], new LinkedBlockingQueue<>());
        XmppConnection parent = serveConnectIntent(parentPlatform);
        assertTrue(baby.getConnection().isAuthenticated());
        assertTrue(parent.getConnection().isAuthenticated());
        Jid babyJid = Jid.parse(babyAccount[0] + "@localhost/android");
        Jid parentJid = Jid.parse(parentAccount[0] + "@localhost/android");

        PbComm.Envelope small = audio(1000).asEnvelope();
        platform.sendEnvelope(parentJid, small, ChannelName.COMM);
        Object[] got = await(received);
        assertEquals(babyJid, got[0]);
        assertEquals(small, got[1]);

        // Above 63,000 bytes the comm layer sends numbered parts; each crosses the server on its
        // own and they join back into the same envelope.
        AbstractItem large = audio(130000);
        List<AbstractItem> parts = new ArrayList<>();
        new MultipartProcessor().split(large, parts::add);
        assertEquals(3, parts.size());
        for (AbstractItem part : parts) {
            platform.sendEnvelope(parentJid, part.asEnvelope(), ChannelName.COMM);
        }
        MultipartProcessor.MultipartPuzzle puzzle = null;
        for (int i = 0; i < parts.size(); i++) {
            PbComm.MultiPart part = ((PbComm.Envelope) await(received)[1]).getMultipart();
            assertEquals(i, part.getPartIndex());
            if (puzzle == null) {
                puzzle = MultipartProcessor.MultipartPuzzle.create(part);
            } else {
                assertTrue(puzzle.accepts(part));
                puzzle.addPart(part);
            }
        }
        assertArrayEquals(large.asEnvelope().toByteArray(), puzzle.data.toByteArray());
    }
}
