package com.eldalix.ttm.backend.common.core.network.http;

import java.io.File;

/**
 * Logging-only listener whose messages are prefixed with "Should complete".
 */
public class DownloadTask$4 implements DownloadTask.UpdateListener {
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
  }
