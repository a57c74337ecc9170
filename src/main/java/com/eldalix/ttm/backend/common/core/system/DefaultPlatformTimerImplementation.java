/*
 * Runs a runnable once or repeatedly on a java.util.Timer thread named by setName. Each startTimer
 * creates a fresh Timer and requires that none exists, so stop, which clears it, must come between
 * two starts.
 */
package com.eldalix.ttm.backend.common.core.system;

import com.google.common.base.Preconditions;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer implementation backed by {@link java.util.Timer}.
 */
public class DefaultPlatformTimerImplementation implements SmartTimer.PlatformTimerInterface {

    public Timer timer;

    public String name = "";

    @Override
    public void startTimer(final Runnable runnable, long delay, boolean repeated) {
        Preconditions.checkState(timer == null);
        // name is read here, so setName only affects timers started after it.
        timer = new Timer(name);
        if (repeated) {
            // A repeated timer first runs after delay ms and then every delay ms. For example,
            // delay 1000 runs at 1000, 2000 and 3000.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runnable.run();
                }
            }, delay, delay);
        } else {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runnable.run();
                }
            }, delay);
        }
    }

    @Override
    public void release() {
        // Cancels without clearing timer, so a later startTimer fails its state check.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    public void stop() {
        // Throws IllegalStateException when no timer exists.
        Preconditions.checkState(timer != null);
        timer.cancel();
        timer.purge();
        timer = null;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
