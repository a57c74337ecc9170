/*
 * When the app becomes active while the network is connected and files are waiting, this wakes one
 * thread blocked on the upload manager's processing lock, so queued uploads can proceed.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;

public final class UploadManagerFocusListener implements AppFocus.FocusStateListener {
    public final ActivityLogFileUploadManager uploadManager;

    public UploadManagerFocusListener(ActivityLogFileUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Override
    public void onFocusStateChanged(AppFocus.State focus) {
        if (focus == AppFocus.State.BECOME_ACTIVE) {
            if (AppSession.getInstance().networkStatusMonitor.currentStatus.isConnected() && !uploadManager.fileQueue.isEmpty()) {
                // notify must be called while holding the lock's monitor, or it throws
                // IllegalMonitorStateException. It wakes at most one waiting thread.
                synchronized (uploadManager.processingLock) {
                    uploadManager.processingLock.notify();
                }
            }
        }
    }
}
