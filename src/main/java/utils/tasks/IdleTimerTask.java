package utils.tasks;

import androidx.media3.common.e;
import androidx.media3.exoplayer.analytics.h_2;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.utils.IdleTimer;

/**
 * Type 0 is the periodic tick, 1 dispatches to idle listeners, 2 runs the idle callback, any other
 * type runs the warning callback.
 */
public final class IdleTimerTask implements Runnable {
  public final int type;

  public final IdleTimer timer;

  public IdleTimerTask(IdleTimer idleTimer, int n) {
    this.type = n;
    this.timer = idleTimer;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0: {
        IdleTimer timer = this.timer;
        // Checks and updates happen under the timer's lock, so no other code synchronized on the
        // timer can change its state mid-tick.
        synchronized (timer) {
          if (timer.idleAt != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Taken before the checks and can go negative once overdue: idleAt 10000 at time 10250
            // gives -250.
            long remainingMillis = timer.idleAt - currentTimeMillis;
            Long warningAt = timer.warningAt;
            // Fire the warning callback only once per run
            if (warningAt != null && currentTimeMillis >= warningAt && !timer.warningSent) {
              timer.warningSent = true;
              // Callbacks are posted as separate tasks instead of being called while the timer
              // lock is held.
              PlatformThreading.post(new IdleTimerTask(timer, 3));
            }
            Long idleAt = timer.idleAt;
            if (idleAt != null && currentTimeMillis >= idleAt) {
              timer.stop();
              PlatformThreading.post(new IdleTimerTask(timer, 2));
            }
            // Tick listeners still get the final remaining time on the tick that stops the timer.
            timer.tickListeners.notifyListeners(new e(remainingMillis, 1));
          }
        }
        return;
      }
      case 1: {
        this.timer.idleListeners.dispatch(new h_2(8));
        return;
      }
      case 2: {
        SimpleCallback callback = this.timer.idleCallback;
        if (callback != null) {
          callback.call();
        }
        return;
      }
      default: {
        SimpleCallback callback = this.timer.warningCallback;
        if (callback != null) {
          callback.call();
        }
        return;
      }
    }
  }
}
