package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.util.TimerTask;

/**
 * Timer task that throws a NullPointerException whenever it runs.
 */
class ThrowingTimerTask extends TimerTask {
  @Override
  public final void run() {
    throw null;
  }
}
