/*
 * Adapts a MulticastListener broadcast to RosterChangedListener: call casts each object it is
 * given and invokes onRosterChanged on it.
 */
package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

public final class RosterChangedNotifier implements MulticastListener.MulticastListenerCallback {
    public final int kind;
    public final RosterPlatformOutbound owner;

    public RosterChangedNotifier(RosterPlatformOutbound owner, int kindParam) {
        this.kind = kindParam;
        this.owner = owner;
    }

    @Override
    public final void call(Object obj) {
        // Every case, default included, does the same cast and call, so neither kind nor owner
        // changes the outcome; an object that is not a RosterChangedListener throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                ((RosterChangedListener) obj).onRosterChanged();
                return;
            case 1:
                ((RosterChangedListener) obj).onRosterChanged();
                return;
            case 2:
                ((RosterChangedListener) obj).onRosterChanged();
                return;
            default:
                ((RosterChangedListener) obj).onRosterChanged();
                return;
        }
    }
}
