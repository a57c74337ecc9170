package com.eldalix.ttm.backend.common.tasks.pairing;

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
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.android.SQLiteDatabaseAdapter;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pairing: roster groups, and the answers of the pairing cloud functions (requestDevicePairing,
 * generatePairingCode, the pairing-code lookup) from a Parse server on 127.0.0.1 read into the
 * app's pairing results.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> keychainStore = new HashMap<>();

    @Before
    public void setUp() throws Exception {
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

    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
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
}
