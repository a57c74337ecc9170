/*
 * Spaces task runs at least interval milliseconds apart, using the time of the last immediate run
 * and one SmartTimer for the delayed case.
 */
package com.eldalix.ttm.backend.common.utils;

import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;

/**
 * Limits how often a task runs. A call inside the interval is delayed until the interval ends
 * and replaces a previously delayed one.
 */
public class Throttler implements ManualRelease {

    public final long interval;
    public final SmartTimer timer;
    public long lastRun = 0;

    public Throttler(long intervalMS) {
        this.timer = new SmartTimer("timer.throttler");

        this.interval = intervalMS;
    }

    public void throttle(Runnable task) {

        // Despite its name, now holds the milliseconds since the last immediate run. Example: with
        // interval 1000, a run 300 ms ago leaves 700 ms; one 1500 ms ago leaves 0, so the task
        // runs at once on the caller's thread.
        long now = System.currentTimeMillis() - lastRun;

        long timeLeftToNextExecution = now > interval ? 0 : (interval - now);

        timer.stopIfRunning();

        if (timeLeftToNextExecution == 0) {
            // lastRun is set only in this immediate branch, not for delayed runs.
            lastRun = System.currentTimeMillis();
            task.run();
        } else {
            timer.schedule(new ParentStationTaskRunnable(this, 18, task),
                    timeLeftToNextExecution, false);
            timer.start();
        }
    }

    @Override
    public void release() {
        timer.release();
    }
}
