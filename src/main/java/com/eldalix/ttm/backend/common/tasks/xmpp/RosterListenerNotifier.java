/*
 * Forwards a MulticastListener broadcast by casting each object to RosterChangedListener and
 * calling onRosterChanged.
 */
package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

public final class RosterListenerNotifier implements MulticastListener.MulticastListenerCallback {
    public final int kind;
    public final Roster roster;

    public RosterListenerNotifier(Roster roster, int kindParam) {
        this.kind = kindParam;
        this.roster = roster;
    }

    @Override
    public final void call(Object obj) {
        // Both branches cast and call identically, so kind has no effect; an object of another
        // type throws ClassCastException.
        switch (this.kind) {
            case 0:
                RosterChangedListener rosterChangedListener = (RosterChangedListener) obj;
                rosterChangedListener.onRosterChanged();
                return;
            default:
                RosterChangedListener rosterChangedListener2 = (RosterChangedListener) obj;
                rosterChangedListener2.onRosterChanged();
                return;
        }
    }
}
