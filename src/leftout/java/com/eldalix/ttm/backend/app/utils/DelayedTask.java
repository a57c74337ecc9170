/*
 * Runs at most one delayed task at a time on its own timer, and scheduling a new task cancels the
 * one still waiting.
 */
package com.eldalix.ttm.backend.app.utils;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.SmartTimer;

import java.util.logging.Logger;

public class DelayedTask implements ManualRelease {
    private static final Logger logger = TMLog.getLogger(DelayedTask.class, LogLevel.info.level);

    public final SmartTimer timer = new SmartTimer("timer.delayedTask");

    // schedule new delayed task
    public void schedule(Runnable task, long delay) {
        // Stops a timer still counting down from an earlier schedule before its task is replaced.
        cancel();
        timer.setTask(task, delay, false, false);
        timer.start();
    }

    public void cancel() {
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    @Override
    public void release() {
        timer.release();
    }

}
