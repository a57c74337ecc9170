/*
 * Keeps a task, interval and repeat flag set by schedule and drives a
 * DefaultPlatformTimerImplementation with them. Calls must go schedule, then start, then stop,
 * with start and stop repeatable in turn and release last. The flags running, scheduled, released
 * and valid, guarded by lock, enforce that order with Guava state checks. Each platform tick goes
 * through a TimerCallback built for this timer.
 */
package com.eldalix.ttm.backend.common.core.system;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;

import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import callbacks.TimerCallback;

/**
 * Wrapper of a platform timer that makes sure that a single timer is
 * running only once at a time.
 */
public class SmartTimer implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(SmartTimer.class, logLevel.level);

    /**
     * Set by the constructor to a DefaultPlatformTimerImplementation; start, stop and release
     * delegate to it.
     */
    public PlatformTimerInterface platformTimer;

    public long intervalMillis;
    public boolean repeated;
    /**
     * True only between a successful start and the next stop.
     */
    public boolean running = false;
    public boolean released = false;
    /**
     * Set by schedule and never cleared here, so a stopped timer can be started again without
     * rescheduling.
     */
    public boolean scheduled = false;
    /**
     * Cleared by release; after that, every schedule, start and stop fails its state check.
     */
    public boolean valid = true;
    public boolean runWhenTimerStarts = false;

    /**
     * Reset to EMPTY on release.
     */
    public OptionalValue<Runnable> task = (OptionalValue<Runnable>) OptionalValue.EMPTY;

    @Nonnull
    public final Object lock = new Object();

    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    public SmartTimer(String name) {
        Objects.requireNonNull(CommonPlatformClasses.getInstance());
        PlatformTimerInterface timer;
        try {
            // This is always the java.util.Timer implementation, and CommonPlatformClasses must still be
            // configured.
            timer = DefaultPlatformTimerImplementation.class.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.platformTimer = timer;
        this.name = name;
        // Named before any start, since the platform timer reads the name when it creates its
        // java.util.Timer.
        timer.setName(name);
    }


    /**
     * Schedule parameters of the timer
     *
     * @param delayMillis interval
     * @param runWhenStarts if set runnable will be executed also when the timer starts (not only when it fires)
     */
    public final void schedule(Runnable runnable, long delayMillis, boolean repeated, boolean runWhenStarts) {

        // Fails with IllegalStateException while running or after release; between stop and start,
        // the task, interval and flags may be replaced.
        synchronized (lock) {
            Preconditions.checkState(!this.released);
            Preconditions.checkState(!this.running);
            Preconditions.checkState(this.valid);

            task = new OptionalValue<>(runnable);
            this.intervalMillis = delayMillis;
            this.repeated = repeated;
            scheduled = true;
            runWhenTimerStarts = runWhenStarts;
        }
    }

    /** The newer callers' form: the runnable does not run when the timer starts. */
    public final void schedule(Runnable runnable, long delayMillis, boolean repeated) {
        schedule(runnable, delayMillis, repeated, false);
    }

    /** A repeated task every delayMillis (the newer callers' periodic form). */
    public final void setTask(Runnable runnable, long delayMillis) {
        schedule(runnable, delayMillis, true, false);
    }


    public void start() {

        if (logLevel.isVerbose()) {
            logger.fine("Start SmartTimer " + name);
        }

        if (logLevel.isVerbose()) {
            logger.fine("Start timer " + name);
        }

        synchronized (lock) {
            Preconditions.checkState(this.valid, "Timer " + name + " is not valid");
            Preconditions.checkState(scheduled, "Timer " + name + " is not scheduled");
            Preconditions.checkState(!this.released, "Timer " + name + " is released");

            // A second start is reported to the crash logger and ignored instead of throwing.
            if (running) {
                CrashlyticsLogger.logWithParams(
                        new CrashlyticsException("Start of already started timer", "SmartTimer", ImmutableMap.of("name", name)));
                return;
            }

            if (runWhenTimerStarts) {
                // Runs on the caller's thread while lock is held, before the platform timer
                // starts. Example: schedule(r, 1000, true, true) followed by start runs r at once,
                // then about every 1000 ms.
                task.ifPresent(Runnable::run);
            }

            platformTimer.startTimer(new TimerCallback(this), intervalMillis, repeated);
            // Set only after startTimer returns, so if startTimer throws, the timer stays not
            // running.
            running = true;
        }
    }

    public void stopIfRunning() {
        synchronized (this.lock) {
            if (running) {
                // stop takes lock again; Java monitors are reentrant, so this nested lock does not
                // block.
                stop();
            }
        }
    }

    /**
     * Will release allocated resources in this class and in the platform class.
     */
    @Override
    public void release() {
        // Runs before released is set, because stop rejects a released timer.
        stopIfRunning();

        released = true;

        synchronized (lock) {
            platformTimer.release();
            valid = false;

            task = (OptionalValue<Runnable>) OptionalValue.EMPTY;
        }
    }

    /**
     * Stop the timer.
     */
    public void stop() {

        if (logLevel.isVerbose()) {
            logger.fine("Stop SmartTimer " + name);
        }

        synchronized (lock) {
            Preconditions.checkState(this.valid);
            Preconditions.checkState(!this.released);
            // Throws on a timer that is not running; stopIfRunning checks running first.
            Preconditions.checkState(running, "Called stop on non running timer! ["+name+"]");

            platformTimer.stop();
            running = false;
        }
    }

    @Override
    public String toString() {
        return "SmartTimer{"
                + "interval=" + intervalMillis
                + ", repeated=" + repeated
                + ", isRunning=" + running
                + ", released=" + released
                + ", scheduled=" + scheduled
                + ", valid=" + valid
                + ", runWhenTimerStarts=" + runWhenTimerStarts
                + ", name='" + name + '\''
                + '}';
    }

    public final String name;

    /**
     * For repeated timers, delay is the period. DefaultPlatformTimerImplementation runs the first
     * repetition after one period.
     */
    public interface PlatformTimerInterface extends ManualRelease {
        @ObjectiveCName("startTimer:delay:repeated:")
        void startTimer(Runnable runnable, long delay, boolean repeated);
        void stop();
        @ObjectiveCName("setName:")
        void setName(String name);
    }
}
