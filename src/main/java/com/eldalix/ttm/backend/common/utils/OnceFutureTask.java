package com.eldalix.ttm.backend.common.utils;

import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable;

/**
 * Task that is executed only once in future
 */
public class OnceFutureTask extends PostponedTask {
    public static final int INITIAL_STATE = 0;

    /**
     * Creates future task
     * @param task task
     * @param delay future delay before execution in milliseconds
     * @param logTag logging tag
     */
    public OnceFutureTask(Runnable task, long delay, String logTag) {
        super(null, delay, logTag);
        // The superclass gets null, then task is set to a wrapper around the given runnable.
        // runOnce makes runIfScheduled drop it after the first run.
        this.task = new ParentStationTaskRunnable(this, 17, task);

        runOnce = true;
    }
}
