/*
 * Runs one of two steps for a RestoreParentStation, chosen by type. Type 0 notifies the station's
 * listeners through a dispatcher with code 29, and any other type handles the roster wait timing
 * out. On timeout, each connected state still held is marked failed. It is turned into a
 * BabyStationToConnect, removed from persistent state and fulfilled in the restore completion. The
 * station's listeners, roster listener and timer are then released.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import java.util.ArrayList;

import org.json.JSONObject;

import pb.PbAppState;

public final class RestoreStepHandler implements Runnable {
    public final int type;
    public final RestoreParentStation station;

    public RestoreStepHandler(RestoreParentStation station, int type) {
        this.type = type;
        this.station = station;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                RestoreParentStation restoreStation = station;
                restoreStation.listeners.notifyListeners(new ParentStationCallbackDispatcher(29, restoreStation));
                return;

            default:
                RestoreParentStation station = this.station;
                RestoreParentStation.logger.info("waitForRosterTimer timeout callback");

                // Holding the connectedStates lock means code synchronized on the same list cannot
                // change it while the loop runs.
                synchronized (station.connectedStates) {
                    for (PbAppState.ParentStationState.ConnectedParentStationState state : station.connectedStates) {
                        RestoreParentStation.logger.severe("Cannot restore (timeout) " + state.getJid());
                        Jid jid = Jid.parse(state.getJid());
                        XmppDevice device = RestoreParentStation.roster.findDevice(jid);
                        // connect stays null when the roster has no device for this jid.
                        BabyStationToConnect connect = null;

                        if (device != null) {
                            boolean online = device.online;
                            JSONObject details = device.presence.payload;
                            // The avatar is looked up only when the device's presence payload is
                            // not null.
                            String avatarId = details != null ? details.optString("avatar_id") : null;
                            DbAvatar avatar = avatarId != null ? BabyStationToConnect.avatarsDao.getAvatar(avatarId) : null;
                            connect = new BabyStationToConnect(device, avatar, online);
                        }

                        ArrayList<BabyStationToConnect> failed = station.failedStations;

                        if (connect == null) {
                            // the device is not in the roster
                            XmppDevice unknownDevice = new XmppDevice("Unknown device", jid, new ArrayList<String>(),
                                    null, false);
                            // The placeholder goes through the same online and avatar reading as a
                            // roster device, so its failed entry is built the same way.
                            boolean online = unknownDevice.online;
                            JSONObject details = unknownDevice.presence.payload;
                            String avatarId = details != null ? details.optString("avatar_id") : null;
                            DbAvatar avatar = avatarId != null ? BabyStationToConnect.avatarsDao.getAvatar(avatarId) : null;
                            connect = new BabyStationToConnect(unknownDevice, avatar, online);
                        }

                        // Each timed-out state is first added to failedStations, then dropped from
                        // persistent state, then fulfilled.
                        failed.add(connect);
                        RestoreParentStation.persistentState.removeConnectedParentStation(jid);
                        station.restoreCompletion.fulfill(state);
                    }

                    RestoreParentStation.logger.info("RestoreParentStation - cleanup!");
                    // Cleanup runs once after the loop, still inside the lock, and also runs when
                    // no states were left.
                    station.listeners.release();
                    RestoreParentStation.roster.removeListener(station.rosterListener);
                    station.restoreTimer.release();
                    return;
                }
        }
    }
}
