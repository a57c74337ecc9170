/*
 * Applies one fixed action, chosen by kind, to the object it is given: restarting a session's
 * heartbeat, releasing an events generator, or telling an independent-run listener that it
 * started, stopped or changed. Any kind above 5 calls onDone on a SimpleCallback. The argument is
 * cast for each kind, so each instance must only receive objects of the type its kind expects.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

import java.util.function.Consumer;

public final class BabyStationEventConsumer implements Consumer {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    public BabyStationEventConsumer(int k) {
        kind = k;
    }

    @Override
    public void accept(Object t) {
        switch(kind) {
            case 0:
                resetMonitoringTimeout((BabyToParentSession) t);
                break;
            case 1:
                releaseConnectedStateGenerator((NotificationsEventsGenerator) t);
                break;
            // Kinds 1 and 2 both call release and differ only in which generator the caller passes
            // in.
            case 2:
                releaseMonitoringStateGenerator((NotificationsEventsGenerator) t);
                break;
            case 3:
                notifyRunStarted((BabyStationIndependentRun.Listener) t);
                break;
            case 4:
                notifyRunStopped((BabyStationIndependentRun.Listener) t);
                break;
            case 5:
                notifyRunUpdated((BabyStationIndependentRun.Listener) t);
                break;
            default:
                ((SimpleCallback) t).onDone();
                break;
        }

    }

    private static void releaseConnectedStateGenerator(NotificationsEventsGenerator connectedStateChanged) {
        connectedStateChanged.release();
    }

    private static void releaseMonitoringStateGenerator(NotificationsEventsGenerator isAnyoneInMonitoringStateChanged) {
        isAnyoneInMonitoringStateChanged.release();
    }

    /**
     * Restarts the session's heartbeat.
     */
    private static void resetMonitoringTimeout(BabyToParentSession it) {
        it.heartbeat.restart();
    }

    private static void notifyRunStarted(BabyStationIndependentRun.Listener listener) {
        listener.onIndependentRunStarted();
    }

    private static void notifyRunStopped(BabyStationIndependentRun.Listener listener) {
        listener.onIndependentRunStopped();
    }

    private static void notifyRunUpdated(BabyStationIndependentRun.Listener it) {
        it.onIndependentRunChanged();
    }
}
