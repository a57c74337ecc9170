package autochange;

import com.eldalix.ttm.backend.common.core.stateprocessor.AutoChangeStateMachineWithObserver;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;

/**
 * The state machine's periodic check: when no state was pushed for autoChangeDelay ms, it pushes
 * autoChangeState.
 */
public final class AutoChangeTask implements Runnable {
    public final AutoChangeStateMachineWithObserver machine;
    public final long autoChangeDelay;
    public final EventState autoChangeState;

    public AutoChangeTask(AutoChangeStateMachineWithObserver machine, long autoChangeDelay, EventState autoChangeState) {
        this.machine = machine;
        this.autoChangeDelay = autoChangeDelay;
        this.autoChangeState = autoChangeState;
    }

    @Override
    public void run() {
        long lastChange;
        synchronized (machine.changeTimeLock) {
            lastChange = machine.lastStateChangeTime;
        }
        if (System.currentTimeMillis() - lastChange >= autoChangeDelay) {
            machine.pushState(autoChangeState);
        }
    }
}
