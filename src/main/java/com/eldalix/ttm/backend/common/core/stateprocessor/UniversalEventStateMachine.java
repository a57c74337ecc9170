/*
 * Debounces pushed HIGH and LOW reports separately for each configuration, moving it through LOW,
 * MAY_GO_HIGH, HIGH and MAY_GO_LOW and telling its observer on every move. There is no timer here.
 * A pending state is confirmed only by a later push of the same kind that arrives after that
 * configuration's delay, measured from the last opposite report. pushState, resetTimestamps and
 * release all hold lock.
 */
package com.eldalix.ttm.backend.common.core.stateprocessor;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class UniversalEventStateMachine implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(UniversalEventStateMachine.class, logLevel.level);

    public final ArrayList<UniversalStateObserverConfiguration> configurations;

    /**
     * Times in ms of the last LOW and last HIGH push; both start at construction through
     * resetTimestamps.
     */
    public long lastLowTime;
    public long lastHighTime;

    public final Object lock = new Object();

    public UniversalEventStateMachine(ArrayList<UniversalStateObserverConfiguration> configurationArrayList) {
        this.configurations = configurationArrayList;

        resetTimestamps();
    }

    public void pushState(EventState stateFromDevice) {
        synchronized (lock) {

            if (logLevel.isVerbose()) {
                logger.fine("Push state: " + stateFromDevice);
            }

            Date date = new Date();
            long time = date.getTime();

            // Any other value, null included, updates no time and matches no transition.
            if (stateFromDevice == EventState.HIGH) {
                lastHighTime = time;
            } else if (stateFromDevice == EventState.LOW) {
                lastLowTime = time;
            }

            for (UniversalStateObserverConfiguration configuration : configurations) {

                // A snapshot, so each configuration makes at most one move per push; a move from
                // LOW to MAY_GO_HIGH cannot also pass the next check in the same call.
                InternalEventState currentState = configuration.currentState;

                // A zero delay skips the pending step and goes straight to HIGH; the same holds
                // for delayBeforeLow below.
                if (stateFromDevice == EventState.HIGH && currentState == InternalEventState.LOW && configuration.delayBeforeHigh != 0) {
                    configuration.changeState(InternalEventState.MAY_GO_HIGH);
                }

                if (stateFromDevice == EventState.HIGH && currentState == InternalEventState.LOW && configuration.delayBeforeHigh == 0) {
                    configuration.changeState(InternalEventState.HIGH);
                }

                // Example with delayBeforeHigh 1000 and the last LOW at 0: HIGH at 200 gives
                // MAY_GO_HIGH, HIGH at 900 changes nothing, and HIGH at 1100 gives HIGH. A LOW at
                // 500 would instead return it to LOW and restart the count from 500.
                if (stateFromDevice == EventState.HIGH
                        && currentState == InternalEventState.MAY_GO_HIGH
                        && (time - lastLowTime) > configuration.delayBeforeHigh) {
                    configuration.changeState(InternalEventState.HIGH);
                }

                // A HIGH while a drop is pending cancels it at once, whatever the time.
                if (stateFromDevice == EventState.HIGH
                        && currentState == InternalEventState.MAY_GO_LOW) {
                    configuration.changeState(InternalEventState.HIGH);
                }

                if (stateFromDevice == EventState.LOW
                        && currentState == InternalEventState.MAY_GO_HIGH) {
                    configuration.changeState(InternalEventState.LOW);
                }

                if (stateFromDevice == EventState.LOW
                        && currentState == InternalEventState.HIGH
                        && configuration.delayBeforeLow != 0) {
                    configuration.changeState(InternalEventState.MAY_GO_LOW);
                }

                if (stateFromDevice == EventState.LOW
                        && currentState == InternalEventState.HIGH
                        && configuration.delayBeforeLow == 0) {
                    configuration.changeState(InternalEventState.LOW);
                }

                if (stateFromDevice == EventState.LOW
                        && currentState == InternalEventState.MAY_GO_LOW
                        && (time - lastHighTime) > configuration.delayBeforeLow) {

                    configuration.changeState(InternalEventState.LOW);
                }
            }
        }
    }

    public void resetTimestamps() {
        synchronized (lock) {
            lastLowTime = new Date().getTime();
            lastHighTime = new Date().getTime();
        }
    }

    @Override
    public void release() {
        synchronized (lock) {
            // Clears every observer; later pushes still update currentState but notify nobody.
            for (UniversalStateObserverConfiguration configuration : configurations) {
                configuration.release();
            }
        }
    }
}
