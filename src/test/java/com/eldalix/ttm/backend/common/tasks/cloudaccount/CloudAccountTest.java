package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItemRequest;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.DeviceSyncState;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbComm;

/**
 * The family account against a Parse server on 127.0.0.1 (mockwebserver): trial free time, the
 * login answer and the items it asks to sync, the device's sync state, and the account sync.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> keychainStore = new HashMap<>();

    /** An app that also syncs avatars. */
    private static final CloudAccountSyncItem AVATARS = new CloudAccountSyncItem("avatars",
            PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.AVATARS, new Object());

    @Before
    public void setUp() throws Exception {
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
        CommonPlatformClasses.instance = platform;
        Core.INSTANCE.setApp(new Core.App("com.eldalix.android.ttmonitor"));
        Core.INSTANCE.setBuildConfig(new Core.BuildConfig(false, false));

        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id",
                "http://127.0.0.1:" + server.getPort() + "/parse", "client-key", null);
        ParseCurrentUser.instance = new ParseCurrentUser();

        CommonCloudAccountSyncItemConfiguration.instance = new CommonCloudAccountSyncItemConfiguration() {
            @Override
            public ImmutableList.Builder<CloudAccountSyncItem> createSyncItemsBuilder() {
                return super.createSyncItemsBuilder().add(AVATARS);
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        CommonCloudAccountSyncItemConfiguration.instance = new CommonCloudAccountSyncItemConfiguration();
        server.shutdown();
    }

    private Object[] freeTime() throws Exception {
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        ParseCloud.callFunction("getFreeTime", null, (json, e) -> CloudAccountCloudCode.fetchFreeTime(json, e,
                (value, error) -> results.add(new Object[]{value, error})), true);
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer from getFreeTime", result);
        return result;
    }

    @Test
    public void trialFreeTimeFromTheCloud() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":{\"freeTime\":5400000}}"));
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":141,\"error\":\"no account\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":{}}"));

        Object[] ok = freeTime();
        assertEquals(5400000L, ok[0]);
        assertNull(ok[1]);
        assertEquals("/parse/functions/getFreeTime", server.takeRequest().getPath());

        Object[] refused = freeTime();
        assertNull(refused[0]);
        assertEquals(141, ((ParseException) refused[1]).getCode());

        Object[] malformed = freeTime();
        assertNull(malformed[0]);
        assertTrue(malformed[1] instanceof JSONException);
    }

    @Test
    public void loginAnswerNamesTheItemsToSync() throws Exception {
        CloudAccountAuthenticationResult result = new CloudAccountAuthenticationResult(new JSONObject(
                "{\"sessionToken\":\"r:1\",\"requiredSyncData\":{\"avatars\":[1],\"unknown\":true}}"));
        assertEquals("r:1", result.sessionToken);
        // Keys of items this app does not sync are dropped; each kept one holds its own entry.
        assertEquals(1, result.requiredSyncData.size());
        assertEquals("[1]", result.requiredSyncData.get(AVATARS).get("avatars").toString());

        ArrayList<CloudAccountSyncItemRequest> required = result.buildSyncRequests(false);
        assertEquals(1, required.size());
        assertSame(AVATARS, required.get(0).item);
        assertNotNull(required.get(0).json);

        // A forced sync asks for every configured item, in the configuration's order.
        ArrayList<CloudAccountSyncItemRequest> all = result.buildSyncRequests(true);
        assertEquals(2, all.size());
        assertSame(CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT, all.get(0).item);
        assertNull(all.get(0).json);
        assertSame(AVATARS, all.get(1).item);

        try {
            new CloudAccountAuthenticationResult(new JSONObject("{\"requiredSyncData\":{}}"));
            throw new AssertionError("a login answer without a session token was accepted");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void syncStateAndSyncItemsFromTheirServerNames() throws Exception {
        DeviceSyncState state = DeviceSyncState.fromJson(new JSONObject("{\"cloudAccount\":true,\"avatars\":false,\"lullabies\":false}"));
        assertEquals(2, state.itemStates.size());
        assertTrue(state.itemStates.get(CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT));
        assertFalse(state.itemStates.get(AVATARS));

        assertSame(AVATARS, CloudAccountSyncItem.fromPbValue(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.AVATARS));
        assertNull(CloudAccountSyncItem.fromPbValue(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.ALL));
        assertNull(CloudAccountSyncItem.fromServerValue(null));
    }

    @Test
    public void accountSyncRefreshesTheSession() throws Exception {
        CloudAccountSynchronizationProvider provider = new CloudAccountSynchronizationProvider();

        // Without a session nothing is asked and the item fails as "no session".
        SettableFuture<Object> noSession = SettableFuture.create();
        provider.execute(noSession);
        assertEquals(206, ((ParseException) failure(noSession)).getCode());
        assertEquals(0, server.getRequestCount());

        ParseCurrentUser.instance.sessionToken = "r:1";
        server.enqueue(new MockResponse().setBody("{\"objectId\":\"u1\",\"email\":\"a@b.c\"}"));
        SettableFuture<Object> synced = SettableFuture.create();
        provider.execute(synced);
        synced.get(10, TimeUnit.SECONDS);
        assertEquals("/parse/users/me", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":100,\"error\":\"down\"}"));
        SettableFuture<Object> refused = SettableFuture.create();
        provider.execute(refused);
        assertEquals(100, ((ParseException) failure(refused)).getCode());
    }

    private static Throwable failure(SettableFuture<Object> future) throws Exception {
        try {
            future.get(10, TimeUnit.SECONDS);
            throw new AssertionError("the sync did not fail");
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }
}
