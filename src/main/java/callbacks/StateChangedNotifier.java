package callbacks;

import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * Tells a DelayedLowStateMachine's listeners the state that setState has just set.
 */
public final class StateChangedNotifier implements SafeListener.SafeListenerCallback<DelayedLowStateMachine.Listener> {
    public final EventState state;

    public StateChangedNotifier(DelayedLowStateMachine machine) {
        this.state = machine.state;
    }

    @Override
    public void call(DelayedLowStateMachine.Listener listener) {
        listener.onStateChanged(state);
    }
}
