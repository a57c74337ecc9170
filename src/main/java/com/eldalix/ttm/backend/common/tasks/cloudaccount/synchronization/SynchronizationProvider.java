package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import com.eldalix.ttm.backend.common.comm.core.threading.SerialOperationQueue;

/**
 * A task for the serial queue. getSyncItem tells the manager which item to confirm once the task
 * completes.
 */
public interface SynchronizationProvider extends SerialOperationQueue.Task {
    CloudAccountSyncItem getSyncItem();
}
