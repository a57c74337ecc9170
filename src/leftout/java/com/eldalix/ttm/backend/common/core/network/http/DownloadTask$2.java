package com.eldalix.ttm.backend.common.core.network.http;

import java.io.File;

/**
 * Listener that only logs each event at fine level.
 */
public class DownloadTask$2 implements DownloadTask.UpdateListener {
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
  }
