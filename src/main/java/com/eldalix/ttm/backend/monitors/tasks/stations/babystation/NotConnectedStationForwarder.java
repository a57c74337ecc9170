/*
 * Forwards a JID to the wrapped consumer for a station that is not connected. Kind 0 first writes
 * a fine-level log line, while any other kind forwards without logging. In both cases the consumer
 * is called once for each accepted JID.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import java.util.function.Consumer;

public final class NotConnectedStationForwarder implements Consumer {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    public final Consumer action;

    public NotConnectedStationForwarder(Consumer action, int k) {
        kind = k;
        this.action = action;
    }

    @Override
    public void accept(Object t) {
        switch(kind) {
            case 0:
                forwardWithLog((Jid)t, action);
                break;
            default:
                forward((Jid)t, action);
                break;
        }

    }

    private static void forwardWithLog(Jid jid, Consumer consumer) {
        // The message is built only when isEnabled returns true.
        if (BabyStation.LOG_LEVEL.isEnabled()) {
            String s = "Sending to not connected station: " + jid;
            BabyStation.LOGGER.fine(s);
        }
        consumer.accept(jid);
    }

    private static void forward(Jid jid, Consumer consumer) {
        consumer.accept(jid);
    }
}
