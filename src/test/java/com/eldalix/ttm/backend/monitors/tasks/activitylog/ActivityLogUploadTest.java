package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.files.IFileSystem;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketException;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsPlatformInbound;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsPlatformOutbound;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideoTest;
import com.eldalix.ttm.backend.common.video.VideoTest;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbUpload;

/**
 * A recorded file streams to the upload server as PbUpload messages over a WebSocket: prepare,
 * data chunks, finish; the server's replies drive the upload and its signed sample URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogUploadTest {
    private final MockWebServer server = new MockWebServer();
    /** The messages the server received, in order. */
    private final List<PbUpload.Message> received = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
    private static File folder;
    /** The upload server the run was given (-Dttm.uploadServerUrl), set back after each test. */
    private final String runUploadServerUrl = System.getProperty("ttm.uploadServerUrl");

    /** The app's platform side of the WebSocket, on OkHttp as the Android app does. */
    public static class OkHttpWebSockets implements WebSocketsPlatformInbound {
        private Request request;
        private WebSocket socket;
        private WebSocketsPlatformOutbound outbound;

        @Override
        public void initialize(String url, WebSocketsPlatformOutbound outbound) {
            this.outbound = outbound;
            request = new Request.Builder().url(url).build();
        }

        @Override
        public void connect() {
            socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    outbound.onOpened();
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    outbound.onBinaryMessage(bytes.toByteArray());
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(1000, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    outbound.onClosed(null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    outbound.onClosed(new WebSocketException(response != null ? response.code() : 0, t.getMessage()));
                }
            });
        }

        @Override
        public void disconnect() {
            socket.close(1000, "Called disconnect()");
        }

        @Override
        public void cancel() {
            socket.cancel();
        }

        @Override
        public void write(byte[] data) {
            socket.send(ByteString.of(data));
        }

        @Override
        public void destroy() {
        }
    }

    public static class FolderFileSystem implements IFileSystem {
        @Override
        public String getDirectoryPath(String fileExtension) {
            return getBaseUrl(fileExtension);
        }

        @Override
        public java.io.InputStream openStream(String fileExtension, String fileNameWithoutExtension) {
            return null;
        }

        @Override
        public String getBaseUrl(String fileExtension) {
            return folder.toURI() + fileExtension + "/";
        }
    }

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("activitylog").toFile();
        new File(folder, "activityLog").mkdirs();
        PlatformThreading.instance = new AndroidPlatformThreading();
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        CommonPlatformClasses.instance.webSocketsClientClass = OkHttpWebSockets.class;
        CommonPlatformClasses.instance.fileSystemClass = FolderFileSystem.class;
        FileManager.instance = null;
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("ttm.uploadServerUrl", "ws://127.0.0.1:" + server.getPort() + "/upload");
        CommonConfiguration.instance = new MonitorsConfiguration();
    }

    @After
    public void tearDown() throws Exception {
        if (runUploadServerUrl == null) {
            System.clearProperty("ttm.uploadServerUrl");
        } else {
            System.setProperty("ttm.uploadServerUrl", runUploadServerUrl);
        }
        server.shutdown();
    }

    /** The upload server: confirms the prepare, keeps the data, and on finish sends the sample URL and the finish. */
    private void serve(boolean confirmPrepare) {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                try {
                    PbUpload.Message message = PbUpload.Message.parseFrom(bytes.toByteArray());
                    received.add(message);
                    switch (message.getMessageCase()) {
                        case PREPAREUPLOADMESSAGE:
                            if (confirmPrepare) {
                                webSocket.send(reply(10, null));
                            } else {
                                webSocket.close(1011, "no storage");
                            }
                            break;
                        case DATAMESSAGE:
                            uploaded.write(message.getDataMessage().getData().toByteArray());
                            break;
                        case FINISHUPLOADMESSAGE:
                            webSocket.send(reply(12, "http://127.0.0.1/signed/sample.mp3"));
                            webSocket.send(reply(11, null));
                            break;
                        default:
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }));
    }

    /** A server message: the upload message in the given field, holding the signed URL if any. */
    private static ByteString reply(int field, String signedUrl) throws Exception {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        if (signedUrl != null) {
            CodedOutputStream out = CodedOutputStream.newInstance(inner);
            out.writeString(1, signedUrl);
            out.flush();
        }
        ByteArrayOutputStream outer = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(outer);
        out.writeByteArray(field, inner.toByteArray());
        out.flush();
        return ByteString.of(outer.toByteArray());
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static <F extends AbstractActivityLogFile> F upload(F file, List<String> urls) {
        file.dataProcessor = Optional.of(new WebSocketsUploadProcessor(file));
        file.uploadListener = Optional.of(urls::add);
        file.readingThread = file.new ReadingThread();
        file.readingThread.start();
        return file;
    }

    /** Records frames of the given sizes for a new event, uploads the file and returns the sizes of the data chunks sent. */
    private List<Integer> uploadOpusFrames(DbActivityLogEvent event, int... frameSizes) throws Exception {
        serve(true);
        OpusActivityLogFile file = new OpusActivityLogFile("awake1.ogg", "activityLog", event.getRowId(), true);
        for (int size : frameSizes) {
            file.writeData(new byte[size]);
        }
        file.closeWriter();
        upload(file, new ArrayList<>());

        runUntil(file::isDeleted);
        List<Integer> chunks = new ArrayList<>();
        for (PbUpload.Message message : received) {
            if (message.hasDataMessage()) {
                chunks.add(message.getDataMessage().getData().size());
            }
        }
        return chunks;
    }

    private static DbActivityLogEvent newEvent() {
        CommonDatabase.instance = new MonitorsDatabase();
        DbActivityLogSession session = new DbActivityLogSession();
        CommonDatabase.instance.persist(session);
        return new ActivityLogEventDao().createEvent(0, 0, session, ActivityLogEventType.AWAKE);
    }

    @Test
    public void opusRecordingGoesUpInChunksOfWholeLengthPrefixedFrames() throws Exception {
        DbActivityLogEvent event = newEvent();
        List<Integer> chunks = uploadOpusFrames(event, 500, 400, 200);
        // 4-byte length + frame each, below 1024 bytes per chunk: 504 + 404, then 204
        assertEquals(List.of(908, 204), chunks);
        assertEquals(PbUpload.MediaType.AUDIO, received.get(0).getPrepareUploadMessage().getMediaType());
        // the event now knows its file is up
        assertTrue(new ActivityLogEventDao().findEvent(event.getRowId()).get(BaseDbActivityLogEvent.fileUploaded));
    }

    @Test
    public void opusFramesLongerThanHalfAChunkGoUpWhole() throws Exception {
        assertEquals(List.of(604, 504), uploadOpusFrames(newEvent(), 600, 500));
    }

    @Test
    public void anOpusFrameTooLongForAChunkGoesUpAlone() throws Exception {
        assertEquals(List.of(1204, 304), uploadOpusFrames(newEvent(), 1200, 300));
    }

    /** A video stopped with no preview asked for (video off, session finished) still goes to the parent. */
    @Test
    public void aVideoStoppedWithoutAPreviewCallbackStillUpdatesTheParent() {
        newEvent();
        CommonPlatformClasses.instance.videoRecorderClass = VideoTest.FakeRecorder.class;
        CommonPlatformClasses.instance.speexPreprocessorClass = VideoTest.PlainSpeex.class;
        CommonPlatformClasses.instance.analyticsEventLoggerClass = ReceiverStationVideoTest.NoAnalytics.class;
        ActiveMonitoringSession log = new ActiveMonitoringSession("parent", null, null, null, false);
        CommonDatabase.instance.persist(log.session);
        CurrentActivityLogVideoEvent video = log.currentVideoEvent = new CurrentActivityLogVideoEvent(log.session, 0, 0);
        CurrentActivityLogVideoEvent.handleCompletion(video, e -> { }, null);
        video.recorder.isRecording = true;
        log.stopVideoRecording(null, null);
        assertEquals(1, log.updateNumber);
        log.release();
    }

    @Test
    public void closedConnectionBeforePrepareTerminatesAndKeepsTheFile() throws Exception {
        serve(false);
        SimpleActivityLogFile file = new SimpleActivityLogFile(ActivityLogMediaType.VIDEO, "video1.mp4", null, true);
        file.writeData(new byte[]{1, 2, 3});
        file.closeWriter();
        upload(file, new ArrayList<>());

        runUntil(() -> file.finishedWithError || !file.readingThread.isAlive());
        runUntil(() -> !file.readingThread.isAlive());
        assertFalse(file.readingThread.isAlive());
        assertFalse(file.isDeleted());
        assertTrue(file.file.exists());
        assertEquals(1, received.size());
        assertEquals(0, uploaded.size());
    }
}
