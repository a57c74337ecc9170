package audiolisteners;

import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioParentReceiver;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationAudioDataOutput;

/**
 * A strong voice processed by a parent station receiver's output pushes its state machine HIGH.
 */
public final class StrongVoiceListener implements ParentStationAudioDataOutput.StrongVoiceProcessedListener {
    public final AudioParentReceiver receiver;

    public StrongVoiceListener(AudioParentReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onVoiceProcessed() {
        receiver.stateMachine.pushState(EventState.HIGH);
    }
}
