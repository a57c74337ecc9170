package com.eldalix.ttm.backend.app.utils;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.system.SmartTimer;

import runnables.ItemSubmitTask;

/**
 * Throttles runnable instance to run at most once per {interval} in milliseconds
 * when throttled runnables are being enqueed, then only last one will be executed after
 * interval, an other deleted that ones.
 * <p>
 * If no throttled task was recently scheduled, throttled task will be run immediately
 */
public class Throttler implements ManualRelease {
    public final SmartTimer timer = new SmartTimer("timer.throttler");
    public final long interval;

    public long lastRun = 0;

    public Throttler(long intervalMillis) {
        this.interval = intervalMillis;
    }

    public void throttle(Runnable runnable) {
        // lastRun starts at 0, so the first call always runs immediately.
        long fired = System.currentTimeMillis() - lastRun;

        if (timer.isRunning()) {
	        // Drops any runnable still waiting, so only the latest one is kept.
	        timer.stop();
        }

        // Example: interval 1000 and last run 300 ms ago give 700 ms to wait. A clock set
        // backwards makes fired negative, such as -500, and the wait 1500.
        long timeToFire = fired > interval ? 0 : interval - fired;
        if (timeToFire == 0) {
            lastRun = System.currentTimeMillis();
            // An immediate run happens on the caller's thread.
            runnable.run();
        } else {
            timer.setTask(new ItemSubmitTask(this, runnable), timeToFire, false, false);
            timer.start();
        }
    }

    @Override
    public void release() {
        this.timer.release();
    }

}
