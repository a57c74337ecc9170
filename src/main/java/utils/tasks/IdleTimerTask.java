/*
 * Runs the steps of an IdleTimer. A tick reports the remaining time, and once the warning or idle
 * deadline is reached it posts the matching callback task through PlatformThreading instead of
 * calling it inside the timer's lock.
 */
package utils.tasks;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.utils.IdleTimer;

/**
 * Type 0 is the periodic tick, 1 runs the timer's idle action (the tick), 2 runs the idle callback, any other
 * type runs the warning callback.
 */
public final class IdleTimerTask implements Runnable {
  public final int type;

  public final IdleTimer timer;

  public IdleTimerTask(IdleTimer timer, int type) {
    this.type = type;
    this.timer = timer;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0: {
        // Reads and updates of deadline, warnDeadline and fired happen while holding the timer's
        // monitor.
        synchronized (timer) {
          if (timer.deadline != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: a deadline of 10000 and a current time of 9400 give 600 ms remaining. Past
            // the deadline the value is negative, and listeners still receive it after stop.
            long remainingMillis = timer.deadline - currentTimeMillis;
            Long warningAt = timer.warnDeadline;
            // Fire the warning callback only once per run
            if (warningAt != null && currentTimeMillis >= warningAt && !timer.fired) {
              timer.fired = true;
              PlatformThreading.post(new IdleTimerTask(timer, 3));
            }
            Long idleAt = timer.deadline;
            if (idleAt != null && currentTimeMillis >= idleAt) {
              timer.stop();
              PlatformThreading.post(new IdleTimerTask(timer, 2));
            }
            timer.listeners.notifyListeners(listener -> listener.onTick(remainingMillis));
          }
        }
        return;
      }
      case 1: {
        this.timer.idleAction.ifPresent(Runnable::run);
        return;
      }
      case 2: {
        SimpleCallback callback = this.timer.onIdle;
        if (callback != null) {
          callback.onDone();
        }
        return;
      }
      default: {
        SimpleCallback callback = this.timer.onWarning;
        if (callback != null) {
          callback.onDone();
        }
        return;
      }
    }
  }
}
