/*
 * Filters parent sessions by connection state before handing them on. For each session it is
 * given, it calls the wrapped consumer only when the session is ONLINE. Kind 0 passes the
 * session's JID and any other kind passes the session itself. Sessions that are not ONLINE are
 * skipped without a call.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;

import java.util.function.Consumer;

public final class ConnectedStationForwarder implements AbstractStation.EachStationCallback {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    public final Consumer action;

    public ConnectedStationForwarder(Consumer action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void accept(Object t) {
        switch(kind) {
            case 0:
                forwardJidIfConnected((BabyToParentSession)t, action);
                break;
            default:
                forwardSessionIfConnected((BabyToParentSession)t, action);
                break;
        }

    }

    private static void forwardJidIfConnected(BabyToParentSession it, Consumer consumer) {
        if (it.connectionState == AbstractConnectedSession.ConnectionState.ONLINE) {
            // The debug check comes first, so the message string is built only when debug logging
            // is on.
            boolean debug = BabyStation.LOG_LEVEL.isDebugEnabled();
            Jid jid = it.jid;
            if (debug) {
                String s = "Sending to connected station: " + jid;
                BabyStation.LOGGER.fine(s);
            }
            // The JID is passed whether or not debug logging is on; logging only adds a trace
            // line.
            consumer.accept(jid);
        }

    }

    private static void forwardSessionIfConnected(BabyToParentSession it, Consumer consumer) {
        if (it.connectionState == AbstractConnectedSession.ConnectionState.ONLINE) {
            consumer.accept(it);
        }

    }
}
