/*
 * Wakes one thread waiting on the upload manager's processing lock whenever the network reports
 * connected and the file queue is not empty. A disconnect or an empty queue does nothing.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;

public final class UploadManagerNetworkListener implements AbstractNetworkStatusMonitor.NetworkStatusListener {
    public final ActivityLogFileUploadManager uploadManager;

    public UploadManagerNetworkListener(ActivityLogFileUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Override
    public void onNetworkStatusChanged(NetworkStatus status) {
        if (status.isConnected() && !uploadManager.fileQueue.isEmpty()) {
            // Holding the monitor is required by notify; without it the call throws
            // IllegalMonitorStateException.
            synchronized (uploadManager.processingLock) {
                uploadManager.processingLock.notify();
            }
        }
    }
}
