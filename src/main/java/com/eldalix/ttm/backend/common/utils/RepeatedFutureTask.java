/*
 * A PostponedTask that keeps runOnce false, so its task stays scheduled after each run.
 */
package com.eldalix.ttm.backend.common.utils;

public class RepeatedFutureTask extends PostponedTask {

    protected RepeatedFutureTask() {
        super(null, 0, null);
    }

    public RepeatedFutureTask(Runnable task, long delay, String name) {
        super(task, delay, name);
    }
}
