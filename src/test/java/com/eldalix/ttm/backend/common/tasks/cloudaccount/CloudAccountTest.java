package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppConnection;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription;
import com.eldalix.ttm.backend.common.database.model.DbUserSubscription;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItemRequest;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.DeviceSyncState;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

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
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    public static class Focus implements AppFocus.AppFocusPlatformInbound {
        @Override
        public void setOutbound(AppFocus.AppFocusPlatformOutbound outbound) {
        }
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
        // The sync manager takes the session's roster.
        AndroidXmppConnection xmpp = new AndroidXmppConnection();
        platform.xmppConnectionPlatform = xmpp;
        platform.rosterPlatform = xmpp.getRoster();
        platform.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        CommonPlatformClasses.instance = platform;
        CommonConfiguration.instance = new MonitorsConfiguration();
        CloudAccount.premiumCache = null;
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

    /** A family account saved on an earlier run, with the given user fields. */
    private CloudAccount signedIn(String userJson) throws Exception {
        keychainStore.put("currentUser", new JSONObject().put("sessionId", "r:1")
                .put("userObject", new JSONObject(userJson)).toString());
        UserDefaults.getInstance().setBoolean("currentUserSaved", true);
        ParseCurrentUser.instance = new ParseCurrentUser();
        return CloudAccount.getCurrentAccount();
    }

    /** Replaces the subscription the account reads with one ending this many ms from now (none if null). */
    private static void storeSubscription(CloudAccount account, Long expiresInMillis) {
        CommonDatabase database = account.subscriptionDao.database;
        database.deleteWhere(DbUserSubscription.class, BaseDbUserSubscription.platform.eq("android"));
        if (expiresInMillis != null) {
            DbUserSubscription subscription = new DbUserSubscription();
            subscription.set(BaseDbUserSubscription.platform, "android");
            subscription.set(BaseDbUserSubscription.expirationDate, System.currentTimeMillis() + expiresInMillis);
            database.persist(subscription);
        }
    }

    @Test
    public void premiumOnlyWhileTheStoredSubscriptionRuns() throws Exception {
        // No saved account: nobody is premium.
        assertNull(CloudAccount.getCurrentAccount());
        assertFalse(CloudAccount.isCurrentPremium());

        CloudAccount account = signedIn("{\"objectId\":\"u1\",\"email\":\"a@b.c\"}");
        assertNotNull(account);
        storeSubscription(account, null);
        assertFalse(account.isPremium());
        assertEquals(CloudAccountType.FREEMIUM, account.getAccountType());

        storeSubscription(account, -1000L);
        assertFalse(account.isPremium());
        assertEquals(CloudAccountType.FREEMIUM, account.getAccountType());
        assertTrue(CloudAccount.isCurrentFreemium());

        storeSubscription(account, 60000L);
        assertTrue(account.isPremium());
        assertEquals(CloudAccountType.PREMIUM, account.getAccountType());
        assertFalse(CloudAccount.isCurrentFreemium());

        // A premium answer is kept for the run, even after the row has gone.
        storeSubscription(account, null);
        assertTrue(account.isPremium());
        CloudAccount.premiumCache = null;
        assertFalse(account.isPremium());
    }

    @Test
    public void theSignedInAccountGivesItsSavedSessionToken() throws Exception {
        assertEquals("r:1", signedIn("{\"objectId\":\"u1\"}").getSessionToken());
    }

    @Test
    public void freeTimeOfTheSignedInUser() throws Exception {
        assertEquals(5400000L, signedIn("{\"objectId\":\"u1\",\"freeTime\":5400000}").getFreeTime());
        assertEquals(0L, signedIn("{\"objectId\":\"u1\"}").getFreeTime());
    }

    @Test
    public void syncedItemsAreConfirmedWithTheServer() throws Exception {
        ParseCurrentUser.instance.sessionToken = "r:1";
        // The confirmation names this device's XMPP login.
        keychainStore.put("XMPPLoginUsername", "abc__5");
        keychainStore.put("XMPPLoginPassword", "pw");
        XmppLoginManager.instance = null;
        server.enqueue(new MockResponse().setBody("{\"objectId\":\"u1\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":null}"));

        BlockingQueue<Object> done = new LinkedBlockingQueue<>();
        ArrayList<CloudAccountSyncItem> items = new ArrayList<>();
        items.add(CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT);
        CloudAccountSyncManager.instance.syncItems(items, error -> done.add(error == null ? "synced" : error));
        assertEquals("synced", done.poll(10, TimeUnit.SECONDS));

        assertEquals("/parse/users/me", server.takeRequest().getPath());
        RecordedRequest confirm = server.takeRequest();
        assertEquals("/parse/functions/confirmItemSync", confirm.getPath());
        JSONObject params = new JSONObject(confirm.getBody().readUtf8());
        assertEquals("cloudAccount", params.getString("item"));
        assertEquals(XmppLoginManager.getInstance().getUsername(), params.getString("xmppLogin"));

        // An item without a provider (the cloud settings; the avatars have theirs now) fails at once and asks nothing.
        CloudAccountSyncManager.instance.syncItems(new ArrayList<>(ImmutableList.of(CommonCloudAccountSyncItemConfiguration.CLOUD_SETTINGS)), error -> done.add(error == null ? "synced" : error));
        assertTrue(done.poll(10, TimeUnit.SECONDS) instanceof CloudAccountSyncManager.CloudAccountSyncManagerException);
        assertEquals(2, server.getRequestCount());
    }
}
