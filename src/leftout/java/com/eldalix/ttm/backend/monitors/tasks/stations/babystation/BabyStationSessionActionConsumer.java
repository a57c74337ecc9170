/*
 * Runs one of three actions on the value it is handed, chosen by the kind fixed at construction.
 * Kind 0 may raise a parent session's saved state machine from low to high, and kind 1 sends an
 * in-monitoring push notification to a JID. Any other kind sets a shared AtomicBoolean. The
 * meaning of target and of the accepted argument both depend on kind, so the kind and target
 * paired in the constructor must match what callers later pass to accept.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class BabyStationSessionActionConsumer implements Consumer {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    /**
     * The object each branch casts: the audio listener for kind 0, the independent-run listener
     * for kind 1, and an AtomicBoolean for any other kind; a mismatch with kind throws
     * ClassCastException.
     */
    public final Object target;

    public BabyStationSessionActionConsumer(int k, Object obj) {
        kind = k;
        target = obj;
    }

    @Override
    public void accept(Object t) {
        switch(kind) {
            case 0: {
                BabyStation$7 audioListener = (BabyStation$7) target;
                BabyToParentSession session = (BabyToParentSession) t;
                boolean debug = BabyStation.logLevel.isDebug();
                // The station is reached through the listener's this$0 field, and its activity log
                // gives the latest event type checked below.
                BabyStation station = audioListener.this$0;
                if (debug) {
                    BabyStation.logger.fine("Special awake state - alEvent: "
                            + station.activityLog.currentSession.eventTracker.getLatestEventType()
                            + ", saved state: " + session.savedState.stateMachine.state);
                }
                // Restores the high state when the baby is awake while the saved machine is low.
                if (station.activityLog.currentSession.eventTracker.getLatestEventType() == ActivityLogEventType.AWAKE) {
                    DelayedLowStateMachine machine = session.savedState.stateMachine;
                    // Only a LOW state is changed, so a call made once the state is already HIGH
                    // changes nothing.
                    if (machine.state == EventState.LOW) {
                        machine.setState(EventState.HIGH);
                    }
                }
                break;
            }
            case 1: {
                BabyStationIndependentRun$1 runListener = (BabyStationIndependentRun$1) target;
                Jid jid = (Jid) t;
                BabyStationIndependentRun run = runListener.this$0;
                BabyStation station = run.babyStation;
                // The notification is built from the station's id, device name and current
                // monitoring info, then sent to the given JID.
                InMonitoringPushNotifications.send(jid,
                        InMonitoringPushNotifications.create(station.babyStationId, station.getDeviceName(),
                                run.babyStation.getMonitoringInfo()));
                break;
            }
            default: {
                AtomicBoolean flag = (AtomicBoolean) target;
                Jid jid = (Jid) t;
                LogLevel logLevel = BabyStation.logLevel;
                // The flag is set whatever the JID is, so a caller reading it afterwards learns
                // only that at least one JID was passed.
                flag.set(true);
                break;
            }
        }

    }
}
