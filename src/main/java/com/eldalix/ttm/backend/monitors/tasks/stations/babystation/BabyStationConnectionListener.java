package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionSuccessListener;

/**
 * Called on a successful XMPP connection: runs the station's one-shot pending action, if any,
 * before the station's own connected handling.
 */
public final class BabyStationConnectionListener implements XmppConnectionSuccessListener {
    public final BabyStation station;

    public BabyStationConnectionListener(BabyStation babyStation) {
        this.station = babyStation;
    }

    @Override // com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionSuccessListener
    public final void onConnectionSuccess() {
        BabyStation babyStation = this.station;
        // Run the pending action once, then forget it
        Runnable runnable = babyStation.onRestore;
        if (runnable != null) {
            runnable.run();
            // Cleared only after the action returns; if it throws, it stays set and the presence is
            // not re-sent.
            babyStation.onRestore = null;
        }
        if (babyStation.hasConnectedStations()) {
            babyStation.sendPresenceConnected();
        }
    }
}
