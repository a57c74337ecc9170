package com.eldalix.android.ttmonitor.platform.platform_classes.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskPlatformOutbound;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketException;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsPlatformOutbound;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The platform's web socket and file download over OkHttp, against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidNetworkTest {
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Core.setAppContext(RuntimeEnvironment.getApplication());
        Core.app = new Core.App("com.eldalix.test");
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Object next() throws InterruptedException {
        Object event = events.poll(10, TimeUnit.SECONDS);
        if (event == null) throw new AssertionError("nothing heard");
        return event;
    }

    private final WebSocketsPlatformOutbound socketEvents = new WebSocketsPlatformOutbound() {
        @Override
        public void onOpened() {
            events.add("connected");
        }

        @Override
        public void onClosed(WebSocketException error) {
            events.add(error == null ? "closed" : error);
        }

        @Override
        public void onTextMessage(String text) {
            events.add("text:" + text);
        }

        @Override
        public void onBinaryMessage(byte[] data) {
            events.add(data);
        }
    };

    @Test
    public void webSocketConnectsExchangesMessagesAndReportsItsClose() throws Exception {
        BlockingQueue<ByteString> serverHeard = new LinkedBlockingQueue<>();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("hello");
                webSocket.send(ByteString.of((byte) 1, (byte) 2));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                serverHeard.add(bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        }));

        AndroidWebSockets socket = new AndroidWebSockets();
        socket.initialize(server.url("/upload").toString().replace("http", "ws"), socketEvents);
        socket.connect();

        assertEquals("connected", next());
        assertEquals("text:hello", next());
        assertArrayEquals(new byte[]{1, 2}, (byte[]) next());

        socket.write(new byte[]{7, 8, 9});
        assertEquals(ByteString.of((byte) 7, (byte) 8, (byte) 9), serverHeard.poll(10, TimeUnit.SECONDS));

        socket.disconnect();
        assertEquals("closed", next());
    }

    @Test
    public void refusedWebSocketHandshakeIsAConnectionErrorWithTheStatus() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));

        AndroidWebSockets socket = new AndroidWebSockets();
        socket.initialize(server.url("/upload").toString(), socketEvents);
        socket.connect();

        WebSocketException error = (WebSocketException) next();
        assertEquals(404, error.code);
    }

    private DownloadTaskPlatformOutbound downloadEvents() {
        return new DownloadTaskPlatformOutbound() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                events.add(new long[]{bytesDownloaded, totalBytes});
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onError(DownloadTaskException exception) {
                events.add(exception);
            }
        };
    }

    @Test
    public void downloadWritesTheBodyToTheFileWithProgressAndAServerErrorLeavesNoFile() throws Exception {
        byte[] body = new byte[20_000];
        Arrays.fill(body, (byte) 5);
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lullaby.ogg");

        AndroidDownloadTask task = new AndroidDownloadTask();
        task.download(server.url("/files/lullaby.ogg").url(), target, downloadEvents());
        task.start();

        Object event;
        long[] lastProgress = null;
        while ((event = next()) instanceof long[]) {
            lastProgress = (long[]) event;
        }
        assertEquals("complete", event);
        assertArrayEquals(new long[]{20_000, 20_000}, lastProgress);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));

        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        AndroidDownloadTask failing = new AndroidDownloadTask();
        failing.download(server.url("/files/missing.ogg").url(), target, downloadEvents());
        failing.start();

        while ((event = next()) instanceof long[]) {
        }
        assertTrue(event.toString().contains("error=SERVER_ERROR"));
        assertFalse(target.exists());
    }
}
