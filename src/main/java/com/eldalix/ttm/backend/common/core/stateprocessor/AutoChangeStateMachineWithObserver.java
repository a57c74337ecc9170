package com.eldalix.ttm.backend.common.core.stateprocessor;

import autochange.AutoChangeTask;

import com.eldalix.ttm.backend.common.core.system.SmartTimer;

/**
 * Adds a timer running AutoChangeTask with autoChangeDelay as its period. The timer starts in the
 * constructor.
 */
public class AutoChangeStateMachineWithObserver extends StateMachineWithObserver {

    public static final int initialValue = 0;

    /**
     * Set at construction, so before the first push the age is measured from creation. It is
     * updated under changeTimeLock after each push.
     */
    public long lastStateChangeTime = System.currentTimeMillis();
    public final SmartTimer timer = new SmartTimer("timer.autoChangeStateMachine");
    public final Object changeTimeLock = new Object();

    /**
     * Goes HIGH at once, LOW delayBeforeLow ms after the pushes of HIGH stop (a LOW is pushed
     * whenever no state came for autoChangeDelay ms); the listener hears only HIGH and LOW.
     */
    public AutoChangeStateMachineWithObserver(int delayBeforeLow, long autoChangeDelay, DelayedLowStateMachine.Listener listener, String name) {
        this(0, delayBeforeLow, autoChangeDelay, EventState.LOW, newState -> {
            if (newState == InternalEventState.HIGH) {
                listener.onStateChanged(EventState.HIGH);
            } else if (newState == InternalEventState.LOW) {
                listener.onStateChanged(EventState.LOW);
            }
        }, name);
    }

    public AutoChangeStateMachineWithObserver(int delayBeforeHigh, int delayBeforeLow, final long autoChangeDelay, final EventState autoChangeState, Observer observer, final String name) {
        super(delayBeforeHigh, delayBeforeLow, observer, name);
        timer.schedule(new AutoChangeTask(this, autoChangeDelay, autoChangeState), autoChangeDelay, true, false);
        timer.start();
    }

    @Override
    public void pushState(EventState state) {
        super.pushState(state);

        // Uses changeTimeLock, separate from the base class lock, and is taken only after super.pushState
        // has returned.
        synchronized (changeTimeLock) {
            this.lastStateChangeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void release() {
        super.release();
        timer.release();
    }
}
