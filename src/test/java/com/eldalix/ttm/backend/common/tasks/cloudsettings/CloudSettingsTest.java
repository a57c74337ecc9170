package com.eldalix.ttm.backend.common.tasks.cloudsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.file.AndroidFileSystem;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppConnection;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.google.common.collect.ImmutableSet;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud account's settings: stored locally, synced with the Parse server, remote changes reported. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingsTest {
    private final MockWebServer server = new MockWebServer();
    private final List<ImmutableSet<String>> remoteChanges = new ArrayList<>();
    private CloudSettings settings;

    public static class Focus implements AppFocus.AppFocusPlatformInbound {
        @Override public void setOutbound(AppFocus.AppFocusPlatformOutbound outbound) { }
    }

    @Before
    public void setUp() throws Exception {
        OpenHelperCreator.instance = new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new AndroidOpenHelper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        };
        CommonDatabase.instance = new MonitorsDatabase();
        CommonPlatformClasses platform = new CommonPlatformClasses();
        Map<String, String> keychain = new HashMap<>();
        platform.keychain = new IKeychain() {
            @Override
            public void put(String key, String value) {
                keychain.put(key, value);
            }

            @Override
            public String get(String key) {
                return keychain.get(key);
            }

            @Override
            public void remove(String key) {
                keychain.remove(key);
            }
        };
        platform.httpClientClass = HttpImplementation.class;
        // A sync's answer tells the sync manager, whose avatars provider keeps files.
        platform.fileSystemClass = AndroidFileSystem.class;
        platform.appFocusPlatformClass = Focus.class;
        AndroidXmppConnection xmpp = new AndroidXmppConnection();
        platform.xmppConnectionPlatform = xmpp;
        platform.rosterPlatform = xmpp.getRoster();
        PlatformThreading.instance = new AndroidPlatformThreading();
        platform.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        CommonPlatformClasses.instance = platform;
        Core.INSTANCE.setApp(new Core.App("com.eldalix.android.ttmonitor"));
        Core.INSTANCE.setBuildConfig(new Core.BuildConfig(false, false));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id",
                "http://127.0.0.1:" + server.getPort() + "/parse", "client-key", null);

        AppSession.instance = null;
        settings = AppSession.getInstance().cloudSettings;
        settings.listenerRegistry.addListener(remoteChanges::add);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs a sync to its end and returns the settings it sent. */
    private JSONObject sync(MockResponse answer) throws Exception {
        server.enqueue(answer);
        settings.syncToServer();
        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8()).getJSONObject("settings");
        long end = System.currentTimeMillis() + 10_000;
        while (settings.syncInProgress.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(settings.syncInProgress.get());
        return sent;
    }

    private static MockResponse result(String json) {
        return new MockResponse().setBody("{\"result\":" + json + "}");
    }

    @Test
    public void localValuesAreSentOnceAndRemoteChangesReported() throws Exception {
        assertNull(settings.getString("used_codes"));
        settings.putString("used_codes", "[\"A\"]");
        settings.putString("activity_log_noise_capture", "AUDIO");
        assertEquals("[\"A\"]", settings.getString("used_codes"));

        JSONObject sent = sync(result("{\"used_codes\":\"[\\\"A\\\"]\",\"activity_log_noise_capture\":\"AUDIO\","
                + "\"activity_log_motion_capture\":\"PHOTO\"}"));
        assertEquals("[\"A\"]", sent.getString("used_codes"));
        assertEquals("AUDIO", sent.getString("activity_log_noise_capture"));
        // Only the key another device set is reported; the values this device sent are not.
        assertEquals(List.of(ImmutableSet.of("activity_log_motion_capture")), remoteChanges);
        assertEquals("PHOTO", settings.getString("activity_log_motion_capture"));

        // Synced values are not sent again; a value changed remotely replaces the stored one.
        sent = sync(result("{\"used_codes\":\"[\\\"A\\\",\\\"B\\\"]\"}"));
        assertEquals(0, sent.length());
        assertEquals("[\"A\",\"B\"]", settings.getString("used_codes"));
        assertEquals(ImmutableSet.of("used_codes"), remoteChanges.get(1));
    }

    @Test
    public void failedSyncKeepsValuesPendingAndAppliesNothing() throws Exception {
        settings.putString("used_codes", "[\"A\"]");
        sync(new MockResponse().setResponseCode(400).setBody("{\"code\":141,\"error\":\"down\"}"));
        assertTrue(remoteChanges.isEmpty());

        // The next sync sends the value again, and a server value for a key changed locally since
        // then does not overwrite it.
        assertEquals("[\"A\"]", sync(result("{\"used_codes\":\"[\\\"A\\\"]\"}")).getString("used_codes"));
        settings.putString("used_codes", "[\"C\"]");
        settings.applySettings(0, new JSONObject("{\"used_codes\":\"[\\\"Z\\\"]\"}"));
        assertEquals("[\"C\"]", settings.getString("used_codes"));
        assertEquals(1, sync(result("{}")).length());
    }
}
