package statehandlers;

import com.eldalix.ttm.backend.common.core.stateprocessor.InternalEventState;
import com.eldalix.ttm.backend.common.core.stateprocessor.UniversalStateObserverConfigurationInterface;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioParentReceiver;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationCallbackDispatcher;

/**
 * Observes a parent station receiver's awake/sleeping state machine: HIGH makes the voice NOISY,
 * LOW makes it SILENT, and the receiver's listeners hear each change, as
 * ParentStationCallbackDispatcher's observer does.
 */
public final class AwakeSleepingHandler implements UniversalStateObserverConfigurationInterface.Observer {
    public final AudioParentReceiver receiver;

    public AwakeSleepingHandler(AudioParentReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStateChanged(InternalEventState newState) {
        new ParentStationCallbackDispatcher(0, receiver).onStateChanged(newState);
    }
}
