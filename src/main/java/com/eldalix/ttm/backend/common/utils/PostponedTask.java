/*
 * Runs a task after a delay on a SmartTimer, once or repeatedly depending on runOnce. The
 * constructor hands a PostponedTaskRunner to the timer without starting it; in this class only
 * setDelay starts the timer, and resetDelay goes through it. In this class the task runs only
 * through runIfScheduled, which uses the scheduled flag under lock so a run and a release cannot
 * overlap. After release, runNow and setDelay only log warnings.
 */
package com.eldalix.ttm.backend.common.utils;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import utils.tasks.PostponedTaskRunner;

/**
 * Runs task after specified delay.
 */
public abstract class PostponedTask implements ManualRelease {

    public final static LogLevel LOG_LEVEL = LogLevel.ERROR;
    public final static Logger logger = TMLog.getLogger(PostponedTask.class, LOG_LEVEL.level);;

    public final SmartTimer timer;
    public final long delay;
    public final String name;
    public Runnable task;
    /**
     * Starts true and is cleared for the length of each run and by release; a repeating task gets
     * it back after each run.
     */
    public final AtomicBoolean scheduled = new AtomicBoolean(true);
    public final Object lock = new Object();
    public volatile boolean released = false;
    /**
     * OnceFutureTask sets this. When true the task reference is dropped after its first run, which
     * makes isPending false.
     */
    public boolean runOnce = false;

    /**
     * Creates Postponed task with future delay
     *
     * @param task task
     * @param delay future delay before execution in milliseconds
     */
    public PostponedTask(Runnable task, long delay, String logTag) {
        this.timer = new SmartTimer("timer.postponedTask");
        this.delay = delay;
        this.task = task;
        this.name = logTag;

        // The timer gets its runner and interval here but is not started.
        timer.schedule(new PostponedTaskRunner(this, 0), delay, false, false);
    }

    /**
     * Sets delay for PostponedTask. If timer is running, it will be stopped and started with new delay
     * @param newDelay future delay before execution in ms
     */
    public synchronized void setDelay(long newDelay) {
        if (!released) {
            // The timer is stopped before its interval changes, and the precondition checks it
            // really stopped. Example: setDelay(2000) on a task created with 500 restarts the
            // countdown at 2000 ms; resetDelay later puts it back to 500.
            timer.stopIfRunning();
            SmartTimer timer = this.timer;
            Preconditions.checkState(!timer.running, "Cannot change interval on running timer [" + timer.name + "]");
            timer.intervalMillis = newDelay;
            timer.start();
        } else {
            logger.warning("Trying runAfter on released Postponed task " + name);
        }
    }

    /**
     * Runs immediately and cancels future running
     */
    public synchronized void runNow() {
        if (!released) {
            if (task != null) {
                if (LOG_LEVEL.isEnabled()) {
                    logger.fine("Posponed task " + this + ", run from runNow " + task);
                }
                // Stopping the timer first keeps the timed run from firing as well; the timer is
                // not restarted afterwards, so a repeating task needs setDelay to run again on
                // time.
                cancel();
                runIfScheduled();
            } else {
                // task is null here after a run-once task has run, or when none was given.
                logger.warning("Failed to run posponed task " + this + ". Cannot use runNow after release!");
            }
        } else {
            logger.warning("Trying runNow on released Postponed task" + name);
        }
    }

    public final void runIfScheduled() {

        synchronized (lock) {

            // compareAndSet lets only one caller through. If task.run throws, scheduled stays
            // false and later calls reach the severe log below.
            if(scheduled.compareAndSet(true, false)) {
                task.run();

                if (!runOnce) {
                    scheduled.set(true);
                } else {
                    task = null;
                }

            } else {
                // Reached after release, or after a run-once task's run, because scheduled then
                // stays false.
                logger.severe("Posponed task " + name + " canceled, should not run!");
            }

        }
    }

    public synchronized void cancel() {

        if (timer.isRunning()) {
            timer.stop();
        }
    }

    public synchronized boolean isPending() {
        // True until a run-once task has run or release is called.
        return task != null && scheduled.get();
    }

    /**
     * Sets delay to default and restart timer
     */
    public synchronized void resetDelay() {
        setDelay(delay);
    }

    @Override
    public synchronized void release() {
        // Set first so runNow and setDelay refuse work from here on.
        released = true;
        cancel();
        timer.release();
        // Taking lock waits for a run in progress to finish, so once release returns no run
        // starts.
        synchronized (lock) {
            scheduled.set(false);
        }
        task = null;
    }

    @Override
    public String toString() {
        return "PostponedTask@" + Integer.toHexString(hashCode()) + "{" +
                "name='" + name + '\'' +
                '}';
    }
}
