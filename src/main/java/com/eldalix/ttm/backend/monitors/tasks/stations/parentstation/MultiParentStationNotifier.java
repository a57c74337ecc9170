/*
 * Calls one MultiParentStationListener during a multicast. Type 0 reports a plain update, and any
 * other type passes the station's sorted sessions. Those sessions are read from the station when
 * the call runs, not when the notifier was built.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

public final class MultiParentStationNotifier implements MulticastListener.MulticastListenerCallback {
    public final int type;
    public final MultiParentStation station;

    public MultiParentStationNotifier(MultiParentStation station, int type) {
        this.type = type;
        this.station = station;
    }

    @Override
    public void call(Object obj) {
        if (type == 0) {
            MultiParentStationListener listener = (MultiParentStationListener) obj;
            listener.onUpdated();
        } else {
            MultiParentStationListener listener = (MultiParentStationListener) obj;
            listener.onSessionsChanged(station.getSortedSessions());
        }
    }
}
