package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;

/**
 * Turns state machine transitions into listener events for the notifications generator.
 */
public final class NotificationsEventStateListener implements DelayedLowStateMachine.Listener {
    public final NotificationsEventsGenerator generator;

    public NotificationsEventStateListener(NotificationsEventsGenerator notificationsEventsGenerator) {
        this.generator = notificationsEventsGenerator;
    }

    @Override
    public final void onStateChanged(EventState eventState) {
        MainThreadListener<NotificationsEventsGenerator.Lisnener> listeners = generator.listeners;
        // HIGH with no current event sends onThumbnailUrls with no URLs. Otherwise the file name of
        // the event's recording goes along; no thumbnail exists yet when the event starts. States
        // other than HIGH and LOW notify no one.
        if (eventState == EventState.HIGH) {
            CurrentActivityLogEvent currentActivityLogEvent = generator.currentEvent;
            if (currentActivityLogEvent == null) {
                listeners.notifyListeners(new NotificationsListenerCallback(0));
            } else {
                String fileName = currentActivityLogEvent.file != null ? currentActivityLogEvent.file.fileName : null;
                listeners.notifyListeners(new EventStartedCallback(null, 10, fileName));
            }
        } else if (eventState == EventState.LOW) {
            listeners.notifyListeners(new NotificationsListenerCallback(1));
        }
    }
}
