package com.eldalix.ttm.backend.common.utils;

public class RepeatedFutureTask extends PostponedTask {

    /**
     * Zero delay, no task and no name; task stays null until a subclass sets it.
     */
    protected RepeatedFutureTask() {
        super(null, 0, null);
    }

    /**
     * Runs {@code task} once the delay passes after each {@link #setDelay}, {@link #resetDelay} or
     * at {@link #runNow}.
     */
    public RepeatedFutureTask(Runnable task, long delay, String logTag) {
        super(null, delay, logTag);
        this.task = task;
    }
}
