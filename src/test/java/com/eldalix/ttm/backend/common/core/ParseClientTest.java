package com.eldalix.ttm.backend.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.file.AndroidFileSystem;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;
import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.common.core.network.parseapi.SessionInvalidationListener;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileUploadCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarEditor;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Parse client against a Parse server on 127.0.0.1 (mockwebserver), over the app's OkHttp
 * transport: cloud function results, session-ending error codes, session refresh and object saves.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseClientTest {
    /** Crash reporting as it was before the test. */
    private boolean crashLogging;
    private CrashlyticsLoggerInbound crashBackend;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> keychainStore = new HashMap<>();
    private final List<Object> crashReports = new ArrayList<>();
    private CommonPlatformClasses platform;

    public static class Focus implements AppFocus.AppFocusPlatformInbound {
        @Override
        public void setOutbound(AppFocus.AppFocusPlatformOutbound outbound) {
        }
    }

    @Before
    public void setUp() throws Exception {
        CommonDatabase.instance = new MonitorsDatabase();
        UserDefaults.instance = null;

        platform = new CommonPlatformClasses();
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
        crashLogging = CrashlyticsLogger.enabled;
        crashBackend = CrashlyticsLogger.backend;
        CrashlyticsLogger.enabled = true;
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> {
                    if (method.getName().equals("recordException")) {
                        crashReports.add(args[0]);
                    }
                    return null;
                });
        Core.INSTANCE.setApp(new Core.App("com.eldalix.android.ttmonitor"));
        Core.INSTANCE.setBuildConfig(new Core.BuildConfig(false, false));

        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id",
                "http://127.0.0.1:" + server.getPort() + "/parse", "client-key", null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        CrashlyticsLogger.enabled = crashLogging;
        CrashlyticsLogger.backend = crashBackend;
    }

    /** A user whose session was saved on an earlier run, read back as the current user. */
    private ParseCurrentUser loggedIn(String token) throws Exception {
        keychainStore.put("currentUser", new JSONObject()
                .put("sessionId", token)
                .put("userObject", new JSONObject().put("objectId", "u1").put("username", "anna"))
                .toString());
        UserDefaults.getInstance().setBoolean("currentUserSaved", true);
        ParseCurrentUser.instance = new ParseCurrentUser();
        return ParseCurrentUser.instance;
    }

    private static class Result {
        final JSONObject json;
        final ParseException e;

        Result(JSONObject json, ParseException e) {
            this.json = json;
            this.e = e;
        }
    }

    private Result call(String function, Map<String, Object> params, boolean withSession) throws Exception {
        BlockingQueue<Result> results = new LinkedBlockingQueue<>();
        ParseCloud.callFunction(function, params, (json, e) -> results.add(new Result(json, e)), withSession);
        Result result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer from " + function, result);
        return result;
    }

    @Test
    public void cloudFunctionResultIsReadBackWithParseHeaders() throws Exception {
        loggedIn("r:abc");
        server.enqueue(new MockResponse().setBody("{\"result\":{\"code\":\"1234\"}}"));
        server.enqueue(new MockResponse().setBody("{\"result\":7}"));

        Map<String, Object> params = new HashMap<>();
        params.put("xmppLogin", "dev1");
        Result result = call("generatePairingCode", params, true);
        assertNull(result.e);
        assertEquals("1234", result.json.getJSONObject("result").getString("code"));

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/parse/functions/generatePairingCode", request.getPath());
        assertEquals("app-id", request.getHeader("X-Parse-Application-Id"));
        assertEquals("client-key", request.getHeader("X-Parse-Client-Key"));
        assertEquals("r:abc", request.getHeader("X-Parse-Session-Token"));
        assertNotNull(request.getHeader("X-Parse-Installation-Id"));
        assertEquals("dev1", new JSONObject(request.getBody().readUtf8()).getString("xmppLogin"));

        // Without the session flag the token stays home
        assertEquals(7, call("getFreeTime", null, false).json.getInt("result"));
        assertNull(server.takeRequest().getHeader("X-Parse-Session-Token"));
    }

    @Test
    public void sessionCodesLogOutOnceOtherErrorsKeepTheSession() throws Exception {
        for (int code : new int[]{101, 251, 206, 209}) {
            ParseCurrentUser user = loggedIn("r:" + code);
            crashReports.clear();
            List<ParseCurrentUser> invalidated = new ArrayList<>();
            SessionInvalidationListener listener = invalidated::add;
            user.invalidationListeners.addListener(listener);
            server.enqueue(new MockResponse().setResponseCode(400)
                    .setBody("{\"code\":" + code + ",\"error\":\"Invalid username/password.\"}"));
            server.enqueue(new MockResponse().setResponseCode(400)
                    .setBody("{\"code\":" + code + ",\"error\":\"again\"}"));

            Result result = call("logInWithEmail", null, true);
            assertNull(result.json);
            assertEquals(code, result.e.getCode());
            assertEquals("Invalid username/password.", result.e.getMessage());

            boolean endsSession = code == 206 || code == 209;
            assertEquals("code " + code, endsSession, user.sessionToken == null);
            assertEquals("code " + code, endsSession, keychainStore.get("currentUser") == null);
            assertEquals("code " + code, !endsSession, UserDefaults.getInstance().getBoolean("currentUserSaved"));
            assertEquals("code " + code, endsSession ? List.of(user) : List.of(), invalidated);

            // A second rejection before a new session is saved does not log out again
            assertEquals(code, call("logInWithEmail", null, true).e.getCode());
            assertEquals("code " + code, endsSession ? 1 : 0, invalidated.size());
            assertEquals("reported to Crashlytics, code " + code, endsSession ? 1 : 0, crashReports.size());
        }
    }

    @Test
    public void refreshedSessionIsKeptAcrossRestartsAndSentWithTheNewToken() throws Exception {
        ParseCurrentUser user = loggedIn("r:old");
        server.enqueue(new MockResponse().setBody("{\"objectId\":\"u2\",\"username\":\"ben\"}"));

        BlockingQueue<Object[]> refreshed = new LinkedBlockingQueue<>();
        user.refreshSession("r:new", (current, invalid, e) -> refreshed.add(new Object[]{current, invalid, e}));
        Object[] answer = refreshed.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        assertSame(user, answer[0]);
        assertEquals(false, answer[1]);
        assertNull(answer[2]);
        assertTrue(ParseCurrentUser.sessionValidated);

        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/parse/users/me", request.getPath());
        assertEquals("r:new", request.getHeader("X-Parse-Session-Token"));

        // What the next start reads back: the keychain entry behind the saved flag in the database
        UserDefaults.instance = null;
        ParseCurrentUser restarted = new ParseCurrentUser();
        assertEquals("r:new", restarted.sessionToken);
        assertEquals("u2", restarted.getObjectId());

        // A rejected token reports an invalidated session
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":209,\"error\":\"Invalid session token\"}"));
        user.refreshSession("r:bad", (current, invalid, e) -> refreshed.add(new Object[]{current, invalid, e}));
        answer = refreshed.poll(10, TimeUnit.SECONDS);
        assertNull(answer[0]);
        assertEquals(true, answer[1]);
        assertEquals(209, ((ParseException) answer[2]).getCode());
        assertNull(ParseCurrentUser.instance.sessionToken);
        assertFalse(ParseCurrentUser.sessionValidated);
    }

    @Test
    public void newObjectIsPostedWithUserAclThenOnlyChangesArePut() throws Exception {
        loggedIn("r:abc");
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"objectId\":\"c1\",\"createdAt\":\"2026-01-01T00:00:00.000Z\"}"));
        server.enqueue(new MockResponse().setBody("{\"updatedAt\":\"2026-01-02T00:00:00.000Z\"}"));

        ParseObject command = new ParseObject("Command");
        command.put("name", "Lullaby");
        command.put("volume", 5);
        BlockingQueue<ParseException[]> saved = new LinkedBlockingQueue<>();
        command.save((object, e) -> saved.add(new ParseException[]{e}));
        assertNull(saved.poll(10, TimeUnit.SECONDS)[0]);
        assertEquals("c1", command.getObjectId());

        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("/parse/classes/Command", post.getPath());
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        assertEquals("Lullaby", body.getString("name"));
        assertEquals(5, body.getInt("volume"));
        JSONObject userAccess = body.getJSONObject("ACL").getJSONObject("u1");
        assertTrue(userAccess.getBoolean("read"));
        assertTrue(userAccess.getBoolean("write"));

        command.put("volume", 3);
        command.save((object, e) -> saved.add(new ParseException[]{e}));
        assertNull(saved.poll(10, TimeUnit.SECONDS)[0]);
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT", put.getMethod());
        assertEquals("/parse/classes/Command/c1", put.getPath());
        JSONObject changes = new JSONObject(put.getBody().readUtf8());
        assertEquals(1, changes.length());
        assertEquals(3, changes.getInt("volume"));
        assertFalse(changes.has("name"));
    }

    @Test
    public void queuedCloudCallsGoOutOneAfterAnotherInOrder() throws Exception {
        loggedIn("r:abc");
        platform.appFocusPlatformClass = Focus.class;
        platform.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override
            public void startMonitoring() {
            }

            @Override
            public void stopMonitoring() {
            }
        };
        server.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody("{\"result\":1}"));
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":141,\"error\":\"failed\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":3}"));

        CloudCodeQueue queue = new CloudCodeQueue();
        BlockingQueue<String> done = new LinkedBlockingQueue<>();
        for (String name : new String[]{"first", "second", "third"}) {
            queue.enqueue(new CloudCodeQueue.Item(name, null,
                    (json, e) -> done.add(name + ":" + (e != null ? e.getCode() : json.optInt("result")))));
        }

        assertEquals("/parse/functions/first", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertNull("the next call waits for the answer", server.takeRequest(300, TimeUnit.MILLISECONDS));
        assertEquals("first:1", done.poll(10, TimeUnit.SECONDS));
        assertEquals("second:141", done.poll(10, TimeUnit.SECONDS));
        assertEquals("third:3", done.poll(10, TimeUnit.SECONDS));
        assertEquals("/parse/functions/second", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertEquals("/parse/functions/third", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertEquals(3, server.getRequestCount());
        queue.release();
    }

    @Test
    public void uploadedFileTakesTheServersNameAndIsSavedAsAFileReference() throws Exception {
        loggedIn("r:abc");
        server.enqueue(new MockResponse().setResponseCode(201)
                .setBody("{\"name\":\"abc_song.ogg\",\"url\":\"http://127.0.0.1/files/abc_song.ogg\"}"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"objectId\":\"l1\"}"));

        ParseFile file = new ParseFile("song.ogg", new byte[]{1, 2, 3});
        assertEquals("audio/ogg", file.contentType.toString());
        BlockingQueue<ParseException[]> uploaded = new LinkedBlockingQueue<>();
        file.uploadInBackground(new IParseFileUploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ParseFile parseFile, ParseException exception) {
                uploaded.add(new ParseException[]{exception});
            }
        });
        assertNull(uploaded.poll(10, TimeUnit.SECONDS)[0]);
        RecordedRequest upload = server.takeRequest();
        assertEquals("/parse/files/song.ogg", upload.getPath());
        assertEquals(3, upload.getBodySize());
        assertEquals("abc_song.ogg", file.name);
        assertFalse(file.dirty);

        ParseObject lullaby = new ParseObject("Lullaby");
        lullaby.put("file", file);
        lullaby.save((object, e) -> uploaded.add(new ParseException[]{e}));
        assertNull(uploaded.poll(10, TimeUnit.SECONDS)[0]);
        JSONObject saved = new JSONObject(server.takeRequest().getBody().readUtf8()).getJSONObject("file");
        assertEquals("File", saved.getString("__type"));
        assertEquals("abc_song.ogg", saved.getString("name"));
        assertEquals("http://127.0.0.1/files/abc_song.ogg", saved.getString("url"));
    }

    @Test
    public void aFailedAvatarImageUploadFailsTheSaveOnce() throws Exception {
        loggedIn("r:abc");
        platform.fileSystemClass = AndroidFileSystem.class;
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":1,\"error\":\"no storage\"}"));
        AvatarEditor<DbAvatar> editor = new AvatarEditor<>();
        editor.profileFile = new ParseFile("face.jpg", new byte[]{1, 2, 3});
        BlockingQueue<String> told = new LinkedBlockingQueue<>();
        editor.save(new AvatarEditor.EditAvatarCallback() {
            @Override public void onSuccess() { told.add("saved"); }
            @Override public void onFailure(Exception e) { told.add("failed"); }
        });

        assertEquals("failed", told.poll(10, TimeUnit.SECONDS));
        assertNull(told.poll(200, TimeUnit.MILLISECONDS));
        // the image is neither taken as stored nor sent again
        assertEquals(1, server.getRequestCount());
        assertTrue(editor.profileFile.dirty);
    }
}
