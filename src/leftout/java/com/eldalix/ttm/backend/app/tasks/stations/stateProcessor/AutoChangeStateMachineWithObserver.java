package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

import autochange.AutoChangeTask;

import com.eldalix.ttm.backend.core.system.SmartTimer;

/**
 * Adds a timer running AutoChangeTask with autoChangeDelay as its period. The timer starts in the
 * constructor.
 */
public class AutoChangeStateMachineWithObserver extends StateMachineWithObserver {

    public static final int initialValue = 0;

    /**
     * Set at construction, so before the first push the age is measured from creation. It is
     * updated under lock2 after each push.
     */
    public long lastStateChangeTime = System.currentTimeMillis();
    public final SmartTimer timer = new SmartTimer("timer.autoChangeStateMachine");
    public final Object lock2 = new Object();

    public AutoChangeStateMachineWithObserver(int delayBeforeHigh, int delayBeforeLow, final long autoChangeDelay, final EventState autoChangeState, Observer observer, final String name) {
        super(delayBeforeHigh, delayBeforeLow, observer, name);
        timer.setup(new AutoChangeTask(this, autoChangeDelay, autoChangeState), autoChangeDelay, true, false);
        timer.start();
    }

    @Override
    public void pushState(EventState state) {
        super.pushState(state);

        // Uses lock2, separate from the base class lock, and is taken only after super.pushState
        // has returned.
        synchronized (lock2) {
            this.lastStateChangeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void release() {
        super.release();
        timer.release();
    }
}
