/*
 * Tracks an idle deadline and an optional earlier warning deadline, driven by a SmartTimer given
 * an IdleTimerTask with a 1000 ms interval in the constructor. start computes both deadlines from
 * the current time and starts the timer. stop halts it and clears the deadlines and the fired
 * flag. release also frees the timer and listeners, swaps idleAction for the empty value and drops
 * both callbacks. The scheduled IdleTimerTask receives this object and so can read its public
 * fields.
 */
package com.eldalix.ttm.backend.common.utils;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.IdleTimerAction;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import utils.tasks.IdleTimerTask;

/**
 * Idle timer with an optional warning before the idle deadline.
 */
public class IdleTimer implements ManualRelease {

    private static final Logger logger = TMLog.getLogger(IdleTimer.class, LogLevel.ERROR.level);
    public static final int INITIAL_STATE = 0;

    public SimpleCallback onWarning;
    public SimpleCallback onIdle;

    public final SmartTimer timer = new SmartTimer("timer.idle");
    /**
     * Reset to false by the constructor and by stop.
     */
    public boolean fired;

    public interface Listener {
        void onTick(long tick);
    }

    public final MainThreadMulticastListener<Listener> listeners = new MainThreadMulticastListener<>();

    /**
     * Epoch milliseconds; both are null after stop.
     */
    public Long deadline = null;
    public Long warnDeadline = null;

    @Nonnull
    public OptionalValue<Runnable> idleAction;

    /**
     * Creates idle timer.
     * @param warning warning callback
     * @param idle idle callback
     */
    public IdleTimer(@Nullable SimpleCallback warning, SimpleCallback idle) {
        // idleAction holds its own IdleTimerTask built with INITIAL_STATE, separate from the one
        // scheduled on the timer below.
        IdleTimerTask idleTask = new IdleTimerTask(this, INITIAL_STATE);
        idleAction = new OptionalValue<>(idleTask);
        fired = false;

        this.onIdle = idle;
        this.onWarning = warning;
        // The timer is set up here with a 1000 ms interval but only started in start.
        timer.schedule(new IdleTimerTask(this, 1), 1000, true, false);
    }

    final public void start(long delay, long warnInside, @Nullable Long warnBefore) {
        // Stopping first discards the old deadlines and clears warnDeadline, so without warnBefore
        // it stays null.
        stop();

        long now = System.currentTimeMillis();

        // Example: at time T with delay 60000, warnInside 10000 and warnBefore 15000, deadline is
        // T+70000 and warnDeadline is T+55000.
        deadline = now + (delay + warnInside);
        if (warnBefore != null) {
            warnDeadline = now + ((delay + warnInside) - warnBefore);
        }

        timer.start();
    }

    @Override
    public final void release() {
        stop();
        timer.release();

        listeners.release();

        // Unchecked cast of the shared empty value, so idleAction stays non-null after release.
        idleAction = (OptionalValue<Runnable>) OptionalValue.EMPTY;

        onIdle = null;
        onWarning = null;
    }

    /**
     * Synchronized on this; start and release call it but are not synchronized themselves.
     */
    public final synchronized void stop() {

        if (timer.isRunning()) {
            timer.stop();
        }

        deadline = null;
        warnDeadline = null;
        fired = false;
    }

}
