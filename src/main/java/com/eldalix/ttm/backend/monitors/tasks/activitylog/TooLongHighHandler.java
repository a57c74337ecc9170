package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;

import java.util.concurrent.TimeUnit;

/**
 * Runs when the HIGH state lasts too long. It logs a warning, reports to Crashlytics, and starts a
 * fresh awake event.
 */
public final class TooLongHighHandler implements DelayedLowStateMachine.TooLongHighListener {

  public final ActiveMonitoringSession session;

  public TooLongHighHandler(ActiveMonitoringSession session) {
    this.session = session;
  }

  @Override
  public final void onTooLongHigh() {
    // Minutes are truncated. For example, a timeout of 90000 ms is shown as 1 min.
    long minutes = TimeUnit.MILLISECONDS.toMinutes(
        ActiveMonitoringSession.LOW_STATE_TIMEOUT_MS);
    String message = "Create new noisy part after " + minutes + " min";
    ActiveMonitoringSession.LOGGER.warning(message);
    CrashlyticsException exception = new CrashlyticsException(
        "Longer than " + minutes + " min awake event", 
        "activityLog", null
    );
    CrashlyticsLogger.logException(exception);
    session.startAwakeEvent();
  }
}
