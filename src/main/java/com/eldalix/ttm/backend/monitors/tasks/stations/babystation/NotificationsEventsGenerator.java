/*
 * Turns activity-log events into a two-level state held by a DelayedLowStateMachine. Sleeping
 * events drive it LOW and awake events drive it HIGH, and the listener registered in the
 * constructor receives the machine's changes. release frees both the Lisnener set and the state
 * machine.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import javax.annotation.Nullable;

public class NotificationsEventsGenerator implements ManualRelease {

  public static final int DEFAULT_VALUE = 0;

  static {
    TMLog.getLogger(NotificationsEventsGenerator.class, LogLevel.DEFAULT.level);
  }

  public final MainThreadListener<Lisnener> listeners = new MainThreadListener<>();

  public final DelayedLowStateMachine stateMachine = new DelayedLowStateMachine(60000L);
  /**
   * Holds the last event passed to updateState, including types that do not change the state.
   */
  public CurrentActivityLogEvent currentEvent;

  public NotificationsEventsGenerator() {
    NotificationsEventStateListener notificationsEventStateListener =
        new NotificationsEventStateListener(this);
    // The listener is registered before any updateState call, so the first transition already
    // reaches it.
    stateMachine.listeners.setListener(notificationsEventStateListener);
  }

  public final void updateState(CurrentActivityLogEvent event) {
    currentEvent = event;

    // Other event types only replace currentEvent and leave the machine as it is.
    if (event.getType() == ActivityLogEventType.SLEEPING) {
      stateMachine.setState(EventState.LOW);
    } else if (event.getType() == ActivityLogEventType.AWAKE) {
      stateMachine.setState(EventState.HIGH);
    }
  }

  @Override
  public final void release() {
    listeners.release();

    stateMachine.release();
  }

  public interface Lisnener {
    void onStateChanged();

    void onThumbnailUrls(@Nullable String thumbnailUrl, @Nullable String videoUrl);
  }
}
