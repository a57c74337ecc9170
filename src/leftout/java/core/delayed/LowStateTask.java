/*
 * Runs one of two actions on a DelayedLowStateMachine: type 0 sets its state to EventState.LOW
 * with the flag true, and any other type notifies the machine's listeners with a g built from 16.
 */
package core.delayed;

import androidx.media3.common.g;

import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;

public final class LowStateTask implements Runnable {
  public final int type;

  public final DelayedLowStateMachine machine;

  public LowStateTask(DelayedLowStateMachine delayedLowStateMachine, int n) {
    this.type = n;
    this.machine = delayedLowStateMachine;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0: {
        this.machine.setState(EventState.LOW, true);
        return;
      }
      default: {
        this.machine.listeners.notifyListeners(new g(16));
        return;
      }
    }
  }
}
