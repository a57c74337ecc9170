/*
 * Wraps a task that a timer runs after a set delay, or that runNow runs at once. The pending flag,
 * changed only under lock, decides whether a run may happen, so a cancelled or released task is
 * skipped even if the timer thread is about to run it. Periodic tasks set pending back after each
 * run, while one-shot tasks leave it cleared. Timer control methods use the object's own monitor,
 * while the run itself uses lock.
 */
package com.eldalix.ttm.backend.app.utils;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.SmartTimer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import tasks.PostponedTaskRunner;

public abstract class PostponedTask implements ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(PostponedTask.class, logLevel.level);

    public final SmartTimer timer = new SmartTimer("timer.postponedTask");
    public final long delay;
    public final String name;
    /* same as timer, but if timer(thread) already running task, flag will prevent the task to be executed by making it canceled first */
    public final AtomicBoolean pending = new AtomicBoolean(true);
    public final Object lock = new Object();

    public Runnable task;
    public boolean oneShot = false;
    public volatile boolean released = false;

    public PostponedTask(Runnable task, long delay, String name) {
        this.delay = delay;
        this.task = task;
        this.name = name;
        // The timer gets the constructor delay here, but it starts only when runAfter or restart
        // is called.
        this.timer.setTask(new PostponedTaskRunner(this, 0), delay, false, false);
    }

    public synchronized void runNow() {
        if (!released) {
            if (this.task == null) {
                logger.warning("Failed to run posponed task " + this + ". Cannot use runNow after release!");
            } else {
                if (logLevel.isVerbose()) {
                    logger.fine("Posponed task " + this + ", run from runNow " + this.task);
                }
                // Stopping the timer first keeps it from firing the same task again right after
                // this direct run.
                cancelTimer();
                runIfPending();
            }
        } else {
            logger.warning("Trying runNow on released Postponed task" + name);
        }
    }

    public final void runIfPending() {
        synchronized (lock) {
            // The task runs while holding lock, so release, which clears pending under the same
            // lock, waits for a run in progress to finish.
            if (pending.compareAndSet(true, false)) {
                task.run();

                if (!oneShot) { // reset only for periodic tasks
                    pending.set(true);
                }
            } else {
                logger.severe("Posponed task " + name + " canceled, should not run!");
            }
        }
    }

    public synchronized void cancelTimer() {
        if (timer.isRunning()) {
	        timer.stop();
        }
    }

    public synchronized boolean isPending() {
        // Returns false after release, since release nulls the task and clears the flag.
        return (task != null) && pending.get();
    }

    public synchronized void restart() {
        runAfter(delay);
    }

    @Override
    public synchronized void release() {
        // Set first so that later runNow and runAfter calls refuse to act.
        released = true;
        cancelTimer();
        timer.release();
        synchronized (lock) {
            pending.set(false);
        }
        task = null;
    }

    public synchronized void runAfter(long delay) {
        if (!released) {
            timer.stopIfRunning();
            Preconditions.checkState(!timer.running, "Cannot change interval on running timer [" + timer.name + "]");
            timer.interval = delay;
            timer.start();
        } else {
            logger.warning("Trying runAfter on released Postponed task " + name);
        }
    }

    @Override
    public String toString() {
        return "PosponedTask@" + Integer.toHexString(hashCode()) + "{" +
                "name='" + name + '\'' +
                '}';
    }

}
