/*
 * Serial operation queue that accepts only offline-mode change tasks and tracks which change each
 * task carries. enqueue records the change of the most recently added task in inProgressChange,
 * while getInProgressChange reads the task at the head of the queue. The two can therefore differ
 * when several changes are queued.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Logger;

import javax.annotation.Nullable;

@SuppressWarnings("unused")
public class OfflineModeSerialOperationQueue extends SerialOperationQueue
{
    private static final Logger logger = TMLog.getLogger(OfflineModeSerialOperationQueue.class, LogLevel.info.level);

    public OfflineModeSerialOperationQueue() {
        super(true);
    }

    public enum InProgressChange {
        NONE, GO_SOFT_OFFLINE, GO_HARD_OFFLINE, CONNECT_TO_SERVER, GO_ONLINE;
    }

    public InProgressChange inProgressChange = InProgressChange.NONE;

    @Override
    public void enqueue(Task task, @Nullable ErrorCallback errorCallback) {
        // Any other Task type throws ClassCastException before anything is queued.
        ParentStationOfflineModeManager.OfflineModeChangeTask newTask = (ParentStationOfflineModeManager.OfflineModeChangeTask) task;
        super.enqueue(newTask, errorCallback);
        // Set after the super call, so it names the newest queued change, which is not necessarily
        // the one being processed.
        this.inProgressChange = newTask.change;
    }

    public final InProgressChange getInProgressChange() {
        Task currentTask;
        // The count check and the read of the head happen under one lock on tasks.
        synchronized (tasks) {
            // the first queued entry is the one being processed
            if (getTaskCount() > 0) {
                currentTask = tasks.get(0).task;
            } else {
                currentTask = null;
            }
        }
        ParentStationOfflineModeManager.OfflineModeChangeTask task = (ParentStationOfflineModeManager.OfflineModeChangeTask) currentTask;
        // An empty queue yields NONE.
        return task == null ? InProgressChange.NONE : task.change;
    }
}
