/*
 * Deadline-based idle timer. start() stores absolute idle and warning deadlines and starts a
 * SmartTimer that was given an IdleTimerTask with a 1000 ms interval in the constructor. stop()
 * clears the deadlines and the warned flag. The public fields are shared with IdleTimerTask, which
 * reads them from the timer.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import actions.IdleTimerTask;

public class IdleTimer implements ManualRelease {
    public static final int TIMER_ID;

    public final SmartTimer timer;
    public final MulticastListener<Listener> listeners;

    public Long idleDeadline;
    public Long warningDeadline;

    public @Nonnull OptionalValue<Runnable> pendingAction;

    public interface Listener {
        void onTick(long remainingTime);
    }


    static {
        TIMER_ID = 0;
        TMLog.getLogger(IdleTimer.class, LogLevel.info.level);
    }

    public IdleTimer(@Nullable SimpleCallback warningCallback, SimpleCallback idleCallback) {


        timer = new SmartTimer("timer.idle");
        listeners = new MulticastListener<>();


        idleDeadline = null;
        warningDeadline = null;
        pendingAction = new OptionalValue<>(new IdleTimerTask(this, 0));
        warned = false;

        this.idleCallback = idleCallback;
        this.warningCallback = warningCallback;


        Runnable timerAction = new IdleTimerTask(this, 1);
        timer.schedule(timerAction, 1000L, true, false);

    }

    @Nullable
    public Long getRemainingTime() {
        if (idleDeadline == null) {
            return null;
        }

        long now = System.currentTimeMillis();

        return idleDeadline - now;
    }

    public SimpleCallback idleCallback;
    public SimpleCallback warningCallback;

    /**
     * Calls stop() first, so a restart discards the old deadlines and the warned flag. Example: at
     * time N, start(60000, 5000, 10000L) gives an idle deadline of N+65000 and a warning deadline
     * of N+55000. The warning deadline stays null when warningBefore is null.
     */
    public void start(long timeout, long timerSpeedup, @Nullable Long warningBefore) {
        stop();

        long now = System.currentTimeMillis();

        idleDeadline = now + timeout + timerSpeedup;
        if (warningBefore != null) {
            warningDeadline = now + timeout - warningBefore + timerSpeedup;
        }

        timer.start();

    }


    @Override
    public void release() {
        stop();
        timer.release();
        listeners.release();

        pendingAction = (OptionalValue<Runnable>) OptionalValue.EMPTY;
        idleCallback = null;
        warningCallback = null;

    }

    public boolean warned;
    public synchronized void stop() {
        if (timer.isRunning()) {
            timer.stop();
        }
        idleDeadline = null;
        warningDeadline = null;
        warned = false;
    }
}
