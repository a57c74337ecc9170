package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

/**
 * Turns state machine changes into session events. HIGH starts an awake event, LOW starts a
 * SLEEPING event and notifies listeners. Other states are ignored.
 */
public final class ActiveSessionStateListener implements DelayedLowStateMachine.Listener {

  public final ActiveMonitoringSession session;

  public ActiveSessionStateListener(ActiveMonitoringSession session) {
    this.session = session;
  }

  @Override
  public final void onStateChanged(EventState state) {

    if (state == EventState.HIGH) {
      session.startAwakeEvent();
    } else if (state == EventState.LOW) {
      // Holds the session lock so the finished check, the new currentEvent and the notification
      // happen together.
      synchronized (session) {

        if (ActiveMonitoringSession.LOG_LEVEL.isFineEnabled()) {
          ActiveMonitoringSession.LOGGER.fine("Start sleeping part internal");
        }

        // A LOW state on a session that has already finished is rejected.
        Preconditions.checkState(
            !session.isFinished(),
            "Cannot update already finished session"
        );

        ActivityLogEventType type = ActivityLogEventType.SLEEPING;
        session.currentEvent = session.createActivityLogEvent(type);
        session.updateListeners.notifyListeners(
            new ActiveMonitoringSessionNotifier(session,0)
        );
      }
    }
  }
}
