package com.eldalix.ttm.backend.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.network.http.ConstantRetryStrategy;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskPlatformInbound;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskPlatformOutbound;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;

import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** A download retries its failures up to maxRetries, and without a connection it does not start. */
public class DownloadTaskTest {
    /** Outcomes the platform download reports, one per start: true completes, false fails. */
    static final Deque<Boolean> outcomes = new ArrayDeque<>();
    static final List<String> starts = new CopyOnWriteArrayList<>();

    public static class ScriptedDownload implements DownloadTaskPlatformInbound {
        private DownloadTaskPlatformOutbound outbound;

        @Override
        public void download(URL url, File targetFile, DownloadTaskPlatformOutbound callbacks) {
            outbound = callbacks;
        }

        @Override
        public void start() {
            starts.add("start");
            if (outcomes.poll()) {
                outbound.onComplete();
            } else {
                outbound.onError(new DownloadTaskException(DownloadTaskException.Errors.SERVER_ERROR));
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public void dispose() {
        }
    }

    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final AbstractNetworkStatusMonitor monitor = new AbstractNetworkStatusMonitor() {
        @Override
        public void startMonitoring() {
        }

        @Override
        public void stopMonitoring() {
        }
    };

    @Before
    public void setUp() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        CommonPlatformClasses.instance.downloadTaskClass = ScriptedDownload.class;
        CommonPlatformClasses.instance.networkStatusMonitor = monitor;
        outcomes.clear();
        starts.clear();
    }

    private DownloadTask task(int maxRetries) throws Exception {
        DownloadTask task = new DownloadTask(new URL("http://127.0.0.1/song.ogg"), new File("song.ogg"),
                new DownloadTask.UpdateListener() {
                    @Override
                    public void onDownloadProgress(long bytesDownloaded, long totalBytes) {
                    }

                    @Override
                    public void onDownloadCompleted(File location) {
                        heard.add("completed");
                    }

                    @Override
                    public void onFileInfoRequested() {
                    }

                    @Override
                    public void onDownloadError(DownloadTaskException exception) {
                        heard.add(exception.toString());
                    }
                }, new ConstantRetryStrategy(10));
        task.maxRetries = maxRetries;
        return task;
    }

    @Test
    public void failuresAreRetriedUpToMaxRetriesThenReported() throws Exception {
        monitor.currentStatus = NetworkStatus.AVAILABLE;
        outcomes.addAll(List.of(false, false, false));
        task(2).start();
        assertTrue(heard.poll(5, TimeUnit.SECONDS).contains("SERVER_ERROR"));
        assertEquals(3, starts.size());

        starts.clear();
        outcomes.addAll(List.of(false, true));
        task(2).start();
        assertEquals("completed", heard.poll(5, TimeUnit.SECONDS));
        assertEquals(2, starts.size());
    }

    @Test
    public void withoutConnectionNothingStarts() throws Exception {
        monitor.currentStatus = NetworkStatus.NOT_AVAILABLE;
        task(2).start();
        assertTrue(heard.poll(5, TimeUnit.SECONDS).contains("NO_CONNECTION_ERROR"));
        assertTrue(starts.isEmpty());
    }
}
