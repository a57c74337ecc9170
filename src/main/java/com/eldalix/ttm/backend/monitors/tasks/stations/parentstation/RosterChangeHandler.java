/*
 * Relays a roster change to one station, chosen by type. Type 0 casts the held object to
 * MultiParentStation and refreshes its matches. Any other type casts it to RestoreParentStation
 * and retries its connections, so the type and the object must agree or the cast fails.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener;

public final class RosterChangeHandler implements RosterChangedListener {
    public final int type;
    public final Object station;

    public RosterChangeHandler(int type, Object station) {
        this.type = type;
        this.station = station;
    }

    @Override
    public void onRosterChanged() {
        switch (type) {
            case 0:
                MultiParentStation multiParentStation = (MultiParentStation) station;
                multiParentStation.updateAnyMatch();
                return;

            default:
                RestoreParentStation restoreStation = (RestoreParentStation) station;
                restoreStation.restoreConnections();
                return;
        }
    }
}
