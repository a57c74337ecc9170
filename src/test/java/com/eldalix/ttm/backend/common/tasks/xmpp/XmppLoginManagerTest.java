package com.eldalix.ttm.backend.common.tasks.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppConnection;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginOutbound;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.cache.MemoryCache;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.android.SQLiteDatabaseAdapter;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pb.PbComm;

/**
 * The XMPP login manager against a Parse server on 127.0.0.1 (mockwebserver): a failed
 * registration stores nothing. (Registration on the local backend: LocalBackendTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class XmppLoginManagerTest {
    /** Crash reporting as it was before the test. */
    private boolean crashLogging;
    private CrashlyticsLoggerInbound crashBackend;
    private final MockWebServer parseServer = new MockWebServer();
    private final HashMap<String, String> keychain = new HashMap<>();
    private AndroidXmppConnection platform;

    public static class Focus implements AppFocus.AppFocusPlatformInbound {
        @Override public void setOutbound(AppFocus.AppFocusPlatformOutbound outbound) { }
    }

    static class Device extends AbstractHardwareDevice {
        @Override public String getPlatform() { return "android"; }
        @Override public String getManufacturer() { return "test"; }
        @Override public String getOsVersion() { return "15"; }
        @Override public boolean isTablet() { return false; }
        @Override public boolean hasFeature(String feature) { return false; }
        @Override public String getSerialNumber() { return "serial"; }
        @Override public int getDisplayDensity() { return 320; }
        @Override public String getModel() { return "model"; }
        @Override public String getBrand() { return "brand"; }
        @Override public DeviceType getDeviceType() { return DeviceType.android; }
        @Override public String getDeviceName() { return "Kitchen"; }
    }

    @Before
    public void setUp() throws Exception {
        Core.appContext = RuntimeEnvironment.getApplication();
        Core.INSTANCE.setApp(new Core.App("com.eldalix.android.ttmonitor"));
        Core.INSTANCE.setBuildConfig(new Core.BuildConfig(false, false));
        OpenHelperCreator.instance = new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new AndroidOpenHelper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        };
        CommonDatabase.instance = new CommonDatabase() {
            @Override public void upgradeDatabase(SQLiteDatabaseAdapter db, int oldVersion) { }
            @Override public void initializeDatabase() { }
        };
        UserDefaults.instance = null;
        DebugSettings.instance = null;
        AppFocus.instance = null;
        CommonApp.instance = null;
        MemoryCache.instance = null;
        XmppLoginManager.instance = null;
        PlatformThreading.instance = new AndroidPlatformThreading();
        CommonConfiguration.instance = new MonitorsConfiguration();
        crashLogging = CrashlyticsLogger.enabled;
        crashBackend = CrashlyticsLogger.backend;
        CrashlyticsLogger.enabled = true;
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> null);

        platform = new AndroidXmppConnection();
        platform.setOutbound(new CommunicationPluginOutbound() {
            @Override public void onEnvelopeReceived(Jid jid, PbComm.Envelope envelope, ChannelName channelName) { }
            @Override public void onJidAdded(Jid jid) { }
        });
        MonitorsPlatformClasses classes = new MonitorsPlatformClasses();
        classes.appFocusPlatformClass = Focus.class;
        classes.httpClientClass = HttpImplementation.class;
        classes.keychain = new IKeychain() {
            @Override public void put(String key, String value) { keychain.put(key, value); }
            @Override public String get(String key) { return keychain.get(key); }
            @Override public void remove(String key) { keychain.remove(key); }
        };
        classes.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        classes.hardwareDevice = new Device();
        classes.xmppConnectionPlatform = platform;
        classes.rosterPlatform = platform.getRoster();
        classes.communicationPlugin = platform;
        CommonPlatformClasses.instance = classes;
        ParseCurrentUser.instance = new ParseCurrentUser();

        parseServer.start(InetAddress.getByName("127.0.0.1"), 0);
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id",
                "http://127.0.0.1:" + parseServer.getPort() + "/parse", "client-key", null);
    }

    @After
    public void tearDown() throws Exception {
        parseServer.shutdown();
        UserDefaults.instance = null;
        DebugSettings.instance = null;
        AppFocus.instance = null;
        CommonApp.instance = null;
        XmppLoginManager.instance = null;
        CrashlyticsLogger.enabled = crashLogging;
        CrashlyticsLogger.backend = crashBackend;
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

    private Object[] requestLogin() throws InterruptedException {
        BlockingQueue<Object[]> info = new LinkedBlockingQueue<>();
        XmppLoginManager.getInstance().requestXmppServer(new XmppLoginManager.XmppLoginInformationCallback() {
            @Override
            public void onConnectionInfo(String host, int port, XmppConnectionType type, XmppLoginManager.XmppAccount account, String storageId) {
                info.add(new Object[]{host, port, type, account, storageId});
            }

            @Override
            public void onError(ParseException e) {
                info.add(new Object[]{e});
            }
        });
        return await(info);
    }

    @Test
    public void registrationErrorIsReportedAndNothingIsStored() throws Exception {
        parseServer.enqueue(new MockResponse().setBody("{\"result\":{\"host\":\"127.0.0.1\",\"port\":\"5222\",\"storageId\":\"s1\"}}"));
        parseServer.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":141,\"error\":\"no device\"}"));

        Object[] info = requestLogin();
        assertEquals(1, info.length);
        assertEquals(141, ((ParseException) info[0]).getCode());
        assertNull(keychain.get("XMPPLoginUsername"));
        // Registering dropped the cached server, so the next login asks for it again.
        assertNull(MemoryCache.getInstance().entries.get("xmppConnectionData"));
    }
}
