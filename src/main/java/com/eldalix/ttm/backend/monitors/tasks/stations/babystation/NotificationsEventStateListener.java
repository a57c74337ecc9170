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
        EventState eventState2 = EventState.HIGH;
        NotificationsEventsGenerator notificationsEventsGenerator = this.generator;
        MainThreadListener<NotificationsEventsGenerator.Lisnener> listeners = notificationsEventsGenerator.listeners;
        // HIGH with no current event sends onThumbnailUrls with no URLs. Otherwise the file name of
        // the event's recording goes along; no thumbnail exists yet when the event starts. States
        // other than HIGH and LOW notify no one.
        if (eventState == eventState2) {
            CurrentActivityLogEvent currentActivityLogEvent = notificationsEventsGenerator.currentEvent;
            if (currentActivityLogEvent == null) {
                listeners.notifyListeners(new NotificationsListenerCallback(0));
            } else {
                String str = null;
                String str2 = currentActivityLogEvent.file != null ? currentActivityLogEvent.file.fileName : null;
                listeners.notifyListeners(new EventStartedCallback(str, 10, str2));
            }
        } else if (eventState == EventState.LOW) {
            listeners.notifyListeners(new NotificationsListenerCallback(1));
        }
    }
}
