package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.logging.Logger;

import callbacks.ListenerCallback;
import callbacks.TimerCallback;

/**
 * HIGH is applied at once. A change from HIGH to LOW only starts lowDelayTimer instead of setting
 * LOW.
 */
public class DelayedLowStateMachine implements ManualRelease {

    public interface Listener {
        void onStateChanged(EventState state);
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

    public DelayedLowStateMachine(long lowDelayMs) {
        // The timer is configured here but not started.
        lowDelayTimer.setup(new TimerCallback(this), lowDelayMs, false, false);
    }

    /**
     * The inner synchronized(this) re-enters the same monitor the method already holds.
     */
    synchronized public void updateState(EventState stateFromDevice) {
        if (logLevel.isVerbose()) {
            logger.fine("Set state (outer}: " + stateFromDevice + " current: " + state);
        }

        // Any HIGH cancels a pending low delay, even when the state is already HIGH.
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
                    // A repeated LOW does not restart the timer, so the delay counts from the
                    // first LOW.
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

    /**
     * Public and unsynchronized. It notifies listeners every time, even when the state is
     * unchanged.
     */
    public final void setState(EventState state) {
        this.state = state;

        if (logLevel.isVerbose()) {
            logger.fine("Set state (inner}: " + state);
        }

        listeners.dispatch(new ListenerCallback(this), false);
    }

    @Override
    public void release() {
        lowDelayTimer.release();
        listeners.release();
    }
}
