/*
 * A serial operation queue for offline-mode changes that records the kind of change each enqueued
 * task carries. enqueue casts every task to ParentStationOfflineModeManager.OfflineModeChangeTask,
 * hands it to the parent queue and stores its inProgressChange. The field therefore names the most
 * recently enqueued change, or NONE before any.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import javax.annotation.Nullable;

public class OfflineModeSerialOperationQueue extends SerialOperationQueue {
    static {
        TMLog.getLogger(OfflineModeSerialOperationQueue.class, LogLevel.DEFAULT.level);
    }

    public enum InProgressChange {
        NONE,
        GO_SOFT_OFFLINE,
        GO_HARD_OFFLINE,
        CONNECT_TO_SERVER,
        GO_ONLINE
    }

    /**
     * Overwritten on every enqueue.
     */
    public OfflineModeSerialOperationQueue.InProgressChange inProgressChange = InProgressChange.NONE;

    @Override
    public final void enqueue(Task task, @Nullable ErrorCallback errorCallback) {
        // A task of any other type fails here with ClassCastException before anything is queued.
        ParentStationOfflineModeManager.OfflineModeChangeTask changeTask = (ParentStationOfflineModeManager.OfflineModeChangeTask) task;
        super.enqueue(changeTask, null);
        // Set only after super.enqueue returns.
        inProgressChange = changeTask.inProgressChange;
    }

    public OfflineModeSerialOperationQueue() {
        super(true);
    }
}
