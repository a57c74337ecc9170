/*
 * Converts changes of its event-state machine into MotionState callbacks: HIGH gives
 * MOTION_DETECTED and any other state gives NO_MOTION. The machine is public, and this class
 * pushes no states into it itself. release frees the machine and drops the listener.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.stateprocessor.AutoChangeStateMachineWithObserver;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentSessionCallbacks;

public class ReceiverMotionHandler implements ManualRelease {

    public ProcessMotionStateChange listener;

    public final AutoChangeStateMachineWithObserver stateMachine = new AutoChangeStateMachineWithObserver(
            0, 2_000L, this::onEventStateChanged, "motionChangeStateListener"
    );

    /**
     * The ParentSessionCallbacks argument is stored as a ProcessMotionStateChange, and every state
     * change is reported to it.
     */
    public ReceiverMotionHandler(ParentSessionCallbacks listener) {
        this.listener = listener;
    }

    private void onEventStateChanged(EventState newState) {
        listener.onMotionStateChanged(newState == EventState.HIGH ? MotionState.MOTION_DETECTED : MotionState.NO_MOTION);
    }

    @Override
    public final void release() {
        stateMachine.release();
        // The listener is dropped after the machine is released, so onEventStateChanged must not
        // run after this point.
        listener = null;
    }

    public interface ProcessMotionStateChange {
        void onMotionStateChanged(MotionState state);
    }
}
