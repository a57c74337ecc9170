/*
 * Wraps one SmartTimer so that each schedule call stops any pending run before arming the new
 * runnable with its delay; release frees the timer.
 */
package com.eldalix.ttm.backend.common.utils;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;

import java.util.logging.Logger;

/**
 * Executes runnable after X milliseconds
 * Any next scheduling cancel previous schedule
 */
public class DelayedTask implements ManualRelease {

    private static final Logger logger = TMLog.getLogger(DelayedTask.class, LogLevel.ERROR.level);

    public final SmartTimer timer;

    public DelayedTask(String logTag) {
        this.timer = new SmartTimer(logTag);
    }

    public final void schedule(long ms, Runnable runnable) {
        // The timer is stopped before it receives the new runnable and delay, so the earlier
        // schedule does not fire.
        cancel();

        timer.schedule(runnable, ms, false, false);
        timer.start();
    }

    public void cancel() {
        // Stopping only when running makes cancel a no-op on an idle timer.
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    @Override
    public void release() {
        timer.release();
    }
}
