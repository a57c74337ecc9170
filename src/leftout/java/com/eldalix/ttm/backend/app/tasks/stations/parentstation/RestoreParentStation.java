/*
 * Restores parent-station connections saved in PersistentAppState. Each saved device id is matched
 * against the current XMPP roster. A device whose presence payload carries the saved monitoring id
 * is reported as restored. One with a different id is reported as failed and dropped from storage.
 * restoreConnections builds the instance, registers its roster listener and runs a first pass.
 * Unsettled ids stay pending for a later restoreDevices call, and once the pending list empties,
 * the listener manager, roster registration and timer are released.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.PersistentAppState;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.model.DbAvatar;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import rosterlisteners.RosterChangeHandler;

import callbacks.ListenerCallback;
import callbacks.TimerCallback;

import org.json.JSONObject;

import pb.PbAppState;

public class RestoreParentStation {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(RestoreParentStation.class, logLevel.level);
    /**
     * Static, so it is read from AppSession once, when this class is initialised, and every
     * instance shares that roster.
     */
    public static final Roster roster = AppSession.getInstance().getRoster();

    /**
     * Ids of saved stations not yet settled; an id leaves only when it is reported restored or
     * failed. Its monitor also guards each restore pass.
     */
    @Nonnull
    public final ArrayList<String> devicesToRestore;

    public interface Listener {
        /**
         * Called once for each matched device.
         */
        void onRestored(@Nonnull BabyStationToConnect babyStation);

        /**
         * Gets null when nothing was saved, or the saved state of a station whose monitoring id
         * changed.
         */
        void onRestoreFailed(@Nullable PbAppState.ConnectedParentStationState connState);
    }

    /**
     * Added to the roster in restoreConnections and removed in restoreDevices once every id is
     * settled.
     */
    @Nonnull public final RosterChangedListener rosterListener = new RosterChangeHandler(this);
    public final MainThreadListener<Listener> listenersManager = new MainThreadListener<>();
    public final SmartTimer timer;

    /**
     * True for any saved map, even an empty one; only a null map gives false.
     */
    public static boolean hasConnectedParentStations() {
        return PersistentAppState.getInstance().getConnectedParentStations() != null;
    }

    /**
     * When no map is saved, it reports a failure with null and builds nothing. The roster listener
     * is added before the first pass because that pass removes it when everything restores at
     * once; in the other order the listener would stay registered after the instance is done.
     */
    public static void restoreConnections(Listener listener) {
        // restore connections
        if (logLevel.isVerbose()) {
            logger.fine("Restore - getConnectedParentStations() " + PersistentAppState.getInstance().getConnectedParentStations());
        }

        if (PersistentAppState.getInstance().getConnectedParentStations() == null) {
            listener.onRestoreFailed(null);
            return;
        }

        RestoreParentStation station = new RestoreParentStation(listener);

        // listen roster change
        roster.listeners.addListener(station.rosterListener);

        station.restoreDevices();
    }

    /**
     * Precondition: the saved map must be non-null, since its key set is copied without a check;
     * restoreConnections ensures this. The copy is taken now, so stations saved later are not
     * covered by this instance. The 5000 ms timer is started before any pass runs.
     */
    public RestoreParentStation(Listener listener) {

        // copy registered devices
        devicesToRestore = new ArrayList<>(PersistentAppState.getInstance().getConnectedParentStations().keySet());

        if (logLevel.isVerbose()) {
            logger.fine("Devices to restore: " + devicesToRestore);
        }

        timer = new SmartTimer("timer.restoreParentStation");
        timer.setup(new TimerCallback(this), 5000, false, false);
        timer.start();

        // a listener set during dispatching is kept aside until dispatching ends
        if (listenersManager.dispatching) {
            listenersManager.pendingListener = listener;
        } else {
            listenersManager.listener = listener;
        }
    }

    /**
     * One pass over the pending ids. A device stays pending for a later call if it is missing from
     * the roster, has no saved state or has no presence payload. The others are settled and
     * removed, and cleanup runs after the lock is left.
     */
    public final void restoreDevices() {
        boolean allRestored;

        synchronized (devicesToRestore) {

            @SuppressWarnings("unchecked")
            ArrayList<String> deviceIdsSnapshot = (ArrayList<String>) devicesToRestore.clone();

            for (String deviceIdStr : deviceIdsSnapshot) {
                Jid deviceId = Jid.fromString(deviceIdStr);
                BabyStationToConnect babyStation = null;

                XmppDevice device = roster.findDevice(deviceId);

                if (device != null) {
                    boolean isMyDevice = device.isMyDevice();

                    String avatarId = null;
                    JSONObject payload = device.presence.payload;
                    DbAvatar avatar;
                    // The avatar is looked up only when the presence carries a payload; otherwise
                    // the station is built with a null avatar.
                    if (payload != null) {
                        avatarId = payload.optString("avatar_id");
                    }

                    avatar = null;
                    if (avatarId != null) {
                        avatar = XmppDevice.avatarsDao.findById(avatarId);
                    }

                    babyStation = new BabyStationToConnect(device, avatar, isMyDevice);
                }

                PbAppState.ConnectedParentStationState connState = PersistentAppState.getInstance().getConnectedParentStation(deviceId);

                if (babyStation != null && connState != null) {
                    // check babystation's monitoring id
                    Presence presence = babyStation.device.presence;
                    JSONObject payload = presence.payload;

                    if (payload != null) {
                        String bsMonitoringId = payload.optString("monitoring_id");

                        // Example: saved id m1 with payload monitoring_id m1 gives onRestored.
                        // Payload m2 gives onRestoreFailed with the saved state and erases it from
                        // PersistentAppState, so it is not tried again.
                        if (bsMonitoringId != null && bsMonitoringId.equals(connState.getMonitoringId())) {
                            logger.info("Restoring connection (was in background)" + babyStation);
                            listenersManager.dispatch(new ListenerCallback(babyStation), true);

                            devicesToRestore.remove(deviceIdStr);
                        } else {
                            // monitoring ids are different
                            logger.severe("Cannot restore " + babyStation + "(" + connState + ")");

                            listenersManager.dispatch(new ListenerCallback(connState), true);

                            PersistentAppState.getInstance().removeConnectedParentStation(deviceId);

                            devicesToRestore.remove(deviceIdStr);
                        }
                    } else if (logLevel.isVerbose()) {
                        logger.fine("No payload for " + babyStation + ", presence: " + presence);
                    }
                }
            }
            // Computed while still holding the lock, so it reflects this pass's removals. With an
            // empty saved map the list starts empty, so the first pass releases everything and no
            // listener method is called.
            allRestored = devicesToRestore.size() == 0;
        }

        if (allRestored) {
            if (logLevel.isVerbose()) {
                logger.fine("All restored, cancel restore timer...");
            }

            // stop listeners and timer
            listenersManager.release();
            roster.listeners.removeListener(rosterListener);
            timer.release();
        }

    }
}
