/*
 * Turns HIGH/LOW reports into a state that rises at once but does not drop at once. A LOW after
 * HIGH only starts lowDelayTimer, and a HIGH in the meantime stops it. Every actual change goes
 * through setState, which notifies listeners and, when a limit is set, runs tooLongHighTimer while
 * HIGH. Both timers are scheduled in the constructor and released in release.
 */
package com.eldalix.ttm.backend.common.core.stateprocessor;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;

import java.util.logging.Logger;

import callbacks.StateChangedNotifier;
import callbacks.TimerCallback;

public class DelayedLowStateMachine implements ManualRelease {

    public interface Listener {
        void onStateChanged(EventState state);
    }

    /**
     * Told when HIGH has lasted longer than the timeout given to the constructor.
     */
    public interface TooLongHighListener {
        void onTooLongHigh();
    }

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(DelayedLowStateMachine.class, logLevel.level);

    // special variable with three states
    // null = no state yet
    // EventState.HIGH
    // EventState.LOW
    public EventState state = null;
    public final SmartTimer lowDelayTimer = new SmartTimer("timer.lowDelay");
    public final MainThreadListener<Listener> listeners = new MainThreadListener<>();
    /**
     * Same object as listeners, so a listener added through either one is notified by setState.
     */
    public final MainThreadListener<Listener> stateListeners = listeners;
    public final MainThreadListener<TooLongHighListener> tooLongHighListeners = new MainThreadListener<>();
    public final SmartTimer tooLongHighTimer = new SmartTimer("timer.tooLongHigh");
    public final long tooLongHighMs;

    public DelayedLowStateMachine(long lowDelayMs) {
        this(lowDelayMs, 0);
    }

    /**
     * @param tooLongHighMs after this long in HIGH the TooLongHighListeners are told; 0 never
     */
    public DelayedLowStateMachine(long lowDelayMs, long tooLongHighMs) {
        this.tooLongHighMs = tooLongHighMs;
        lowDelayTimer.schedule(new TimerCallback(this), lowDelayMs, false, false);
        // With 0 or a negative limit the too-long timer is never scheduled, and setState skips it
        // too.
        if (tooLongHighMs > 0) {
            tooLongHighTimer.schedule(() -> tooLongHighListeners.notifyListeners(TooLongHighListener::onTooLongHigh, false), tooLongHighMs, false, false);
        }
    }

    /**
     * Example with a 3000 ms delay: HIGH sets HIGH and notifies, then LOW starts the timer and
     * leaves HIGH in place. A HIGH before the timer fires stops it with no notification, since the
     * state did not change. A LOW with no state yet sets LOW at once; a LOW while already LOW does
     * nothing.
     */
    synchronized public void updateState(EventState stateFromDevice) {
        if (logLevel.isVerbose()) {
            logger.fine("Set state (outer}: " + stateFromDevice + " current: " + state);
        }

        if (stateFromDevice == EventState.HIGH) {
            synchronized (this) {
                if (lowDelayTimer.isRunning()) {
                    lowDelayTimer.stop();
                }
            }
        }

        if (stateFromDevice != state) {
            if (stateFromDevice == EventState.LOW) {
                if (state == EventState.HIGH) {
                    if (!lowDelayTimer.isRunning()) {
                        lowDelayTimer.start();
                    }
                }
                else if (state == null) {
                    // initial load
                    setState(stateFromDevice);
                }
            }
            else if (stateFromDevice == EventState.HIGH) {
                setState(stateFromDevice);
            }
        }
    }

    public final void setState(EventState state) {
        this.state = state;

        if (logLevel.isVerbose()) {
            logger.fine("Set state (inner}: " + state);
        }

        // Stopping first and starting only for HIGH restarts the count on each new HIGH and
        // cancels it on any other state.
        if (tooLongHighMs > 0) {
            tooLongHighTimer.stopIfRunning();
            if (state == EventState.HIGH) {
                tooLongHighTimer.start();
            }
        }

        listeners.notifyListeners(new StateChangedNotifier(this), false);
    }

    @Override
    public void release() {
        lowDelayTimer.release();
        tooLongHighTimer.release();
        listeners.release();
        tooLongHighListeners.release();
    }
}
