package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

import java.util.function.Predicate;

/**
 * A merged roster entry test. Type 1 holds for a device (a sender on the roster) that the multi
 * parent station's (target's) parent station has no session with.
 */
public final class RosterEntryPredicate implements Predicate<XmppDevice> {

    public final int type;

    public final Object target;

    public RosterEntryPredicate(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean test(XmppDevice device) {
        switch (this.type) {
            case 1:
                return ((MultiParentStation) this.target).parentStation.findSession(device.jid) == null;
        }
        return false;
    }
}
