package callbacks;

import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetector;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltState;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;

/**
 * The timer task that a SmartTimer, a DelayedLowStateMachine and a DeviceTiltDetector build with
 * themselves (owner). A SmartTimer's platform timer fires it: a one-shot timer stops, then the task
 * runs. The state machine's low delay sets LOW. The tilt detector's check tells its listeners a
 * changed tilt.
 */
public final class TimerCallback implements Runnable {
    public final Object owner;

    public TimerCallback(Object owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner instanceof SmartTimer) {
            SmartTimer timer = (SmartTimer) owner;
            if (!timer.repeated) {
                timer.stopIfRunning();
            }
            timer.task.ifPresent(Runnable::run);
        } else if (owner instanceof DelayedLowStateMachine) {
            ((DelayedLowStateMachine) owner).setState(EventState.LOW);
        } else {
            DeviceTiltDetector detector = (DeviceTiltDetector) owner;
            DeviceTiltState newState = detector.platformInbound.getTiltState();
            if (newState != detector.tiltState) {
                detector.tiltState = newState;
                detector.listeners.dispatch(listener -> listener.onTiltStateChanged(newState));
            }
        }
    }
}
