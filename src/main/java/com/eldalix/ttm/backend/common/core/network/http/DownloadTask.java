/*
 * Downloads one URL to a file through a platform implementation created by reflection, relaying
 * progress, completion and errors to an optional listener. start registers callbacks with the
 * platform object and then starts it; platform errors come back through handleError, which either
 * reports them or schedules another start on the retry timer after a delay from the retry
 * strategy. cancel stops the platform download and any pending retry, and release also disposes
 * the platform object and drops the listener.
 */
package com.eldalix.ttm.backend.common.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;

import java.io.File;
import java.net.URL;
import java.util.Objects;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class DownloadTask implements ManualRelease {

    public static final Logger LOG = TMLog.getLogger(DownloadTask.class, LogLevel.info.level);

    public interface UpdateListener {
        @ObjectiveCName("onDownloadProgress:totalBytes:")
        void onDownloadProgress(long bytesDownloaded, long totalBytes);

        void onDownloadCompleted(File location);

        void onFileInfoRequested();

        @ObjectiveCName("onDownloadError:")
        void onDownloadError(DownloadTaskException exception);
    }

    /**
     * Set true just before the platform download starts and cleared on completion, error or
     * cancel; cancel uses it to decide whether the platform needs cancelling.
     */
    public boolean running = false;
    /**
     * Once set by cancel, handleError neither reports errors nor schedules retries; nothing in
     * this class clears it.
     */
    public boolean cancelled = false;
    /**
     * Latest counts reported by the platform; they are not reset when a retry starts.
     */
    public long bytesDownloaded = 0;
    public long totalBytes = 0;
    public URL url;
    public final File targetFile;
    /**
     * Wrapped so release can swap in an empty value and later platform callbacks reach no
     * listener.
     */
    public OptionalValue<UpdateListener> listener;
    public final DownloadTaskPlatformInbound platformInbound;

    public final RetryStrategy retryStrategy;
    public final SmartTimer retryTimer = new SmartTimer("DownloadTask.RetryTimer");
    /**
     * With the default 0 the first error is reported at once and no retry happens.
     */
    public int maxRetries = 0;
    /**
     * Counts retries since construction; start does not reset it, so the limit covers the task's
     * whole life.
     */
    public int retryCount = 0;

    /**
     * The platform class is created by reflection. Any failure becomes a RuntimeException with
     * the original cause.
     */
    public DownloadTask(URL url, File targetFile, @Nonnull UpdateListener listener, @Nonnull RetryStrategy retryStrategy) {
        CommonPlatformClasses platformClasses = CommonPlatformClasses.getInstance();
        Objects.requireNonNull(platformClasses);
        DownloadTaskPlatformInbound inbound;
        try {
            inbound = platformClasses.downloadTaskClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.platformInbound = inbound;
        this.url = url;
        this.targetFile = targetFile;
        this.listener = new OptionalValue<>(listener);
        this.retryStrategy = retryStrategy;
    }

    /**
     * Example with maxRetries 2: the first error raises retryCount to 1 and schedules start after
     * getDelay(1), the second raises it to 2 with getDelay(2), and the third finds 2 >= 2 and
     * reports the error to the listener. A cancelled task does neither, so errors after cancel are
     * dropped.
     */
    public void handleError(DownloadTaskException exception) {
        if (!cancelled && retryCount >= maxRetries) {
            listener.ifPresent(listener -> listener.onDownloadError(exception));
            return;
        }

        if (!cancelled) {
            retryCount++;
            long delay = retryStrategy.getDelay(retryCount);
            // A retry calls start again, which re-checks connectivity and re-registers callbacks
            // with the same platform object.
            retryTimer.schedule(() -> start(), delay, false, false);
            retryTimer.start();
        }
    }

    public void start() {
        Objects.requireNonNull(url);
        // Without a connection the error goes straight to the listener, bypassing handleError, so
        // this case is never retried.
        if (!CommonPlatformClasses.getInstance().networkStatusMonitor.currentStatus.isConnected()) {
            DownloadTaskException exception = new DownloadTaskException(DownloadTaskException.Errors.NO_CONNECTION_ERROR);
            listener.ifPresent(listener -> listener.onDownloadError(exception));
            return;
        }

        final DownloadTask self = this;
        // Callbacks are registered before platformInbound.start so no event is missed.
        platformInbound.download(url, targetFile, new DownloadTaskPlatformOutbound() {
            @Override
            public void onProgress(long _bytesDownloaded, long _totalBytes) {
                self.bytesDownloaded = _bytesDownloaded;
                self.totalBytes = _totalBytes;
                DownloadTask.this.listener.ifPresent(listener -> listener.onDownloadProgress(_bytesDownloaded, _totalBytes));
            }

            @Override
            public void onComplete() {
                DownloadTask.this.running = false;
                DownloadTask.this.listener.ifPresent(listener -> listener.onDownloadCompleted(targetFile));
            }

            @Override
            public void onError(DownloadTaskException exception) {
                DownloadTask.this.running = false;
                // Errors go through handleError, so they may become a delayed retry instead of
                // reaching the listener.
                handleError(exception);
            }
        });
        // Set before start so that a completion or error delivered synchronously inside start
        // still leaves running false.
        this.running = true;
        platformInbound.start();
    }

    /** Whether the download is under way (the running flag, as the activity log reads it). */
    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        // The platform download is cancelled only while running; the retry timer is stopped in
        // every case. cancelled is set in every case, so later errors schedule no retry.
        if (this.running) {
            platformInbound.cancel();
        }
        retryTimer.stopIfRunning();
        this.running = false;
        this.cancelled = true;
    }

    @Override
    public void release() {
        // cancel runs first so the download and retry timer stop before the platform object and
        // timer are disposed.
        this.cancel();
        this.platformInbound.dispose();
        // The unchecked cast reuses the shared empty value; callbacks arriving after release then
        // do nothing.
        this.listener = (OptionalValue<UpdateListener>) OptionalValue.EMPTY;
        this.retryTimer.release();
    }

    /**
     * Listener that only logs each event at fine level.
     */
    public static final UpdateListener LOGGING_LISTENER = new UpdateListener() {
        @Override
        public void onDownloadProgress(long bytesDownloaded, long totalBytes) {
          DownloadTask.LOG.fine("Download progress: "+bytesDownloaded+", total: "+totalBytes);
        }
        @Override
        public void onDownloadCompleted(File location) {
          DownloadTask.LOG.fine("Download completed");
        }
        @Override
        public void onFileInfoRequested() {
          DownloadTask.LOG.fine("Getting file info...");
        }
        @Override
        public void onDownloadError(DownloadTaskException exception) {
          DownloadTask.LOG.fine("Download error "+exception);
        }
    };

    public static final TimerTask CANCEL_TEST_TASK = new TimerTask() {
        @Override
        public void run() {
          DownloadTask.LOG.fine("Test to cancel task");
          throw null;
        }
    };

    public static final UpdateListener SHOULD_COMPLETE_LISTENER = new UpdateListener() {
        @Override
        public void onDownloadProgress(long bytesDownloaded, long totalBytes) {
          DownloadTask.LOG.fine("Should complete Download progress: "+bytesDownloaded+", total: "+totalBytes);
        }
        @Override
        public void onDownloadCompleted(File location) {
          DownloadTask.LOG.fine("Should complete Download completed");
        }
        @Override
        public void onFileInfoRequested() {
          DownloadTask.LOG.fine("Getting file info...");
        }
        @Override
        public void onDownloadError(DownloadTaskException exception) {
          DownloadTask.LOG.fine("Should complete Error!"+exception);
        }
    };
}
