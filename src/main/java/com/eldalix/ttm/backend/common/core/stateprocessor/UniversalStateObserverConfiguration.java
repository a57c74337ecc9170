/*
 * Holds one configuration's delays, name, observer and internal state, which starts at LOW;
 * changeState records a new state and passes it to the observer.
 */
package com.eldalix.ttm.backend.common.core.stateprocessor;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

public class UniversalStateObserverConfiguration implements UniversalStateObserverConfigurationInterface {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(UniversalStateObserverConfiguration.class, logLevel.level);


    public Observer observer;
    public InternalEventState currentState = InternalEventState.LOW;
    public int delayBeforeHigh;
    public int delayBeforeLow;
    public String name;

    public UniversalStateObserverConfiguration(int delayBeforeHigh, int delayBeforeLow, Observer observer, String name) {
        this.observer = observer;
        this.delayBeforeHigh = delayBeforeHigh;
        this.delayBeforeLow = delayBeforeLow;
        this.name = name;
    }

    public void changeState(InternalEventState newState) {

        if (logLevel.isVerbose()) {
            logger.fine(this.name + " new state: " + newState);
        }

        // No check against the current state, so a call with the same state still notifies.
        currentState = newState;
        // Copied to a local first, so a release on another thread between the null check and the
        // call cannot cause a NullPointerException.
        Observer observer = this.observer;
        if (observer != null) observer.onStateChanged(newState);
    }

    @Override
    public void release() {
        // After this the configuration keeps changing state silently.
        this.observer = null;
    }

    @Override
    public String toString() {
        // name is not included.
        return "UniversalStateObserverConfiguration{" +
                "stateObserver=" + observer +
                ", currentState=" + currentState +
                ", delayBeforeHigh=" + delayBeforeHigh +
                ", delayBeforeLow=" + delayBeforeLow +
                '}';
    }
}
