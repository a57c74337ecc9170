/*
 * Turns the high and low changes of a DelayedLowStateMachine into activity-log movement events.
 * When the machine first goes high, an event is created, logged and announced through onEvent.
 * Every later high update rewrites the event's seconds countdown. When the machine goes low, the
 * event is finished and its uid is passed to onEventData. The state listener is installed in the
 * constructor, and release shuts down the outgoing listeners and then the machine.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.logging.Logger;

import javax.annotation.Nullable;

import pb.PbActivityLog;

public class NotificationsEventsGenerator implements ManualRelease {
    private static final Logger LOGGER = TMLog.getLogger(NotificationsEventsGenerator.class, LogLevel.info.level);
    public static final int NO_VALUE = 0;

    public interface Lisnener {
        void onEvent();

        void onEventData(@Nullable String eventDataUid);
    }

    /**
     * The machine is built with 60000L, and its high and low states drive everything below.
     */
    public final DelayedLowStateMachine lowStateMachine = new DelayedLowStateMachine(60000L);
    /**
     * The event is non-null only from the first high notification until the next low one.
     */
    public CurrentActivityLogEvent currentEvent;

    public final MainThreadListener<Lisnener> listeners = new MainThreadListener<>();

    public NotificationsEventsGenerator() {
        DelayedLowStateMachine.Listener stateListener = new DelayedLowStateMachine.Listener() {
            @Override
            public void onStateChanged(DelayedLowStateMachine stateMachine) {
                if (stateMachine.isHigh) {
                    // An event is created only once per high period, so repeated high
                    // notifications update the same event instead of starting new ones.
                    if (currentEvent == null) {
                        currentEvent = PbActivityLog.CurrentActivityLogBuilder.newInstance()
                                .withSimpleEventType(PbActivityLog.ActivityLogEventType.BABY_NOTIFY_MOVEMENT)
                                .withTitleId(NO_VALUE)
                                .withMessageId(NO_VALUE)
                                .build();
                        currentEvent.addSimpleLogEntry();
                        listeners.notifyListener(Lisnener::onEvent, false);
                    }

                    // The value stored is one more than the machine reports: a reading of 0 stores
                    // 1.
                    final int secondsRemains = lowStateMachine.getSecondsRemains() + 1;

                    // A missing state, or a state of another type, is replaced by a fresh
                    // ActivityEventState. Otherwise the previous state is copied, so its other
                    // fields survive and only the seconds change.
                    if (currentEvent.getRawState() == null || !(currentEvent.getRawState() instanceof PbActivityLog.ActivityEventState)) {
                        currentEvent.setRawState(
                                PbActivityLog.ActivityEventState.newBuilder()
                                    .setSecondsToISACTMark(secondsRemains)
                                    .build()
                        );
                    }
                    else {
                        final PbActivityLog.ActivityEventState prev = (PbActivityLog.ActivityEventState) currentEvent.getRawState();
                        currentEvent.setRawState(
                                PbActivityLog.ActivityEventState.newBuilder(prev)
                                        .setSecondsToISACTMark(secondsRemains)
                                        .build());
                    }
                } else {
                    if (currentEvent != null) {
                        currentEvent.finish();
                        // The uid is captured before the field is cleared, because the lambda
                        // would otherwise read currentEvent after it has been set to null.
                        final String eventDataUid = currentEvent.getUid();
                        currentEvent = null;
                        listeners.notifyListener(
                                lisnener -> lisnener.onEventData(eventDataUid),
                                false
                        );
                    }
                }
            }
        };
        // while notifying, the new listener is kept aside until dispatch ends
        if (lowStateMachine.listeners.notifying) {
            lowStateMachine.listeners.pendingListener = stateListener;
        } else {
            lowStateMachine.listeners.listener = stateListener;
        }
    }

    @Override
    public void release() {
        // Outgoing listeners are released first, then the state machine that feeds them.
        listeners.release();
        lowStateMachine.release();
    }
}
