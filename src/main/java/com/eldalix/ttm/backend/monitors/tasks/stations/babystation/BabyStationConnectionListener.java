package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionSuccessListener;

/**
 * Registered on the XMPP connection while parent stations are connected: after a reconnection
 * the station announces again that it is connected (the server forgets the presence).
 */
public class BabyStationConnectionListener implements XmppConnectionSuccessListener {

    public final BabyStation station;

    public BabyStationConnectionListener(BabyStation station) {
        this.station = station;
    }

    @Override
    public void onConnectionSuccess() {
        if (station.hasConnectedStations()) {
            station.sendPresenceConnected();
        }
    }
}
