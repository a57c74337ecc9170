package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.ParseClientTest;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.ActivityLogEventModelFactory;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel;
import com.google.protobuf.StringValue;

import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbComm;

/**
 * Signed URLs of activity-log files, against a Parse server and a file store on 127.0.0.1: only
 * the signed-in user's files are signed, each URL is probed (206 only) before it is handed on, the
 * probe is retried eight times, and a cancelled request stays silent.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogFileUrlTaskTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> keychainStore = new HashMap<>();
    /** Answers to the probes, in order; 206 once they run out. */
    private final BlockingQueue<Integer> probeCodes = new LinkedBlockingQueue<>();
    private volatile long cloudDelayMs = 0;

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
        // awake models keep their cache folder's FileManager
        platform.fileSystemClass = ActivityLogUploadTest.FolderFileSystem.class;
        // The signed-in account watches the app's focus
        platform.appFocusPlatformClass = ParseClientTest.Focus.class;
        CommonPlatformClasses.instance = platform;
        HttpClient.instance = null;
        Core.INSTANCE.setApp(new Core.App("com.eldalix.android.ttmonitor"));
        Core.INSTANCE.setBuildConfig(new Core.BuildConfig(false, false));

        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/files/")) {
                    Integer code = probeCodes.poll();
                    return new MockResponse().setResponseCode(code != null ? code : 206).setBody("x");
                }
                try {
                    // a copy, so the test can still read the request's body
                    JSONObject params = new JSONObject(request.getBody().clone().readUtf8());
                    // The webp thumbnail is missing on the server
                    if (params.getString("fileExtension").equals("webp")) {
                        return new MockResponse().setResponseCode(400).setBody("{\"code\":141,\"error\":\"no file\"}");
                    }
                    String url = "http://127.0.0.1:" + server.getPort() + "/files/" + params.getString("fileName") + "." + params.getString("fileExtension");
                    return new MockResponse().setHeadersDelay(cloudDelayMs, TimeUnit.MILLISECONDS)
                            .setBody(new JSONObject().put("result", new JSONObject().put("signedUrl", url)).toString());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ParseSingleton.getInstance().configuration = new ParseConfiguration("app-id",
                "http://127.0.0.1:" + server.getPort() + "/parse", "client-key", null);
        ParseCurrentUser user = new ParseCurrentUser();
        user.sessionToken = "r:1";
        user.data.put("objectId", "u1");
        user.persistSession();
        ParseCurrentUser.instance = user;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static GeneralActivityLogEventModel model(PbComm.ActivityLogEventType type, String fileName) {
        return ActivityLogEventModelFactory.create(PbComm.ActivityLogEvent.newBuilder().setId(1).setEventType(type)
                .setFileName(StringValue.of(fileName)).build());
    }

    /** Puts "url:..." or "error:..." into the queue. */
    private static GetUrlCallback into(BlockingQueue<String> results) {
        return new GetUrlCallback() {
            @Override
            public void onUrlReceived(@Nonnull String url) {
                results.add("url:" + url);
            }

            @Override
            public void onError(@Nonnull Exception e) {
                results.add("error:" + e.getMessage());
            }
        };
    }

    @Test
    public void videoThumbnailsAreSignedAndProbed() throws Exception {
        GeneralActivityLogEventModel model = model(PbComm.ActivityLogEventType.MOTION_VIDEO, "u1_d1_m1_e1");
        assertTrue(model instanceof VideoActivityLogEventModel);

        BlockingQueue<String[]> thumbs = new LinkedBlockingQueue<>();
        ((VideoActivityLogEventModel) model).loadThumbnailUrls((jpg, webp) -> thumbs.add(new String[]{jpg, webp}));
        String[] result = thumbs.poll(10, TimeUnit.SECONDS);
        assertNotNull("no thumbnail answer", result);
        // The webp URL failed, the jpg one is still delivered
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/u1_d1_m1_e1.thumbnail.jpg", result[0]);
        assertNull(result[1]);

        // The signing calls and the probes run side by side, so their order on the server varies
        boolean signedJpg = false, probed = false;
        for (RecordedRequest request; (request = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            if ("GET".equals(request.getMethod())) {
                probed |= "bytes=0-0".equals(request.getHeader("Range"));
                continue;
            }
            String body = request.getBody().readUtf8();
            if (body.isEmpty()) continue;
            JSONObject asked = new JSONObject(body);
            signedJpg |= "u1_d1_m1_e1.thumbnail".equals(asked.getString("fileName")) && "jpg".equals(asked.getString("fileExtension"));
        }
        assertTrue(signedJpg);
        assertTrue(probed);
    }

    @Test
    public void filesOfOtherUsersAreNotSigned() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        model(PbComm.ActivityLogEventType.MANUAL_PHOTO, "u2_d1_m1_e1").getFileUrl(null, "jpg", into(results));
        assertEquals("error:Can't get sign url from other family.", results.poll(10, TimeUnit.SECONDS));

        model(PbComm.ActivityLogEventType.MANUAL_PHOTO, "not-a-log-file").getFileUrl(null, "jpg", into(results));
        assertTrue(results.poll(10, TimeUnit.SECONDS).startsWith("error:"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void probeIsRetriedUntilPartialContentOrEightRetries() throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/files/u1_d1_m1_e1.ogg");
        BlockingQueue<Boolean> tested = new LinkedBlockingQueue<>();

        // A full 200 answer does not count; the third probe gets 206
        probeCodes.add(500);
        probeCodes.add(200);
        ActivityLogFileUrlTask task = new ActivityLogFileUrlTask("u1_d1_m1_e1", "ogg");
        task.retryStrategy.intervalProvider = retry -> 10;
        task.testUrl(url, tested::add);
        assertEquals(Boolean.TRUE, tested.poll(10, TimeUnit.SECONDS));
        assertEquals(3, server.getRequestCount());

        for (int i = 0; i < 9; i++) {
            probeCodes.add(200);
        }
        ActivityLogFileUrlTask failing = new ActivityLogFileUrlTask("u1_d1_m1_e1", "ogg");
        failing.retryStrategy.intervalProvider = retry -> 10;
        failing.testUrl(url, tested::add);
        assertEquals(Boolean.FALSE, tested.poll(10, TimeUnit.SECONDS));
        assertEquals(3 + 9, server.getRequestCount());
    }

    @Test
    public void cancelledRequestStaysSilent() throws Exception {
        cloudDelayMs = 500;
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        Cancellable request = model(PbComm.ActivityLogEventType.AWAKE, "u1_d1_m1_e1").getFileUrl(null, "ogg", into(results));
        request.cancel();

        assertNull(results.poll(1500, TimeUnit.MILLISECONDS));
        // The signed URL was not probed
        assertTrue(server.getRequestCount() <= 1);
    }
}
