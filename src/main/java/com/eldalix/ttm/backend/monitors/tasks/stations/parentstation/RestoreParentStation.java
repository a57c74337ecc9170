/*
 * Restores saved parent-station connections by matching each stored ConnectedParentStationState
 * with a baby-station device in the XMPP roster. restoreMonitoring reports nothing to restore when
 * no saved map exists. Otherwise it builds a restorer, which copies the saved states, reads the
 * display type, sets up restoreCompletion and starts restoreTimer; it then adds the roster
 * listener and runs restoreConnections once. Each pass resolves a state only when its device is in
 * the roster with a presence payload, either restoring it when the monitoring_id matches or
 * failing and forgetting it when it does not. Unresolved states stay in connectedStates for a
 * later pass, and once none remain the listeners, roster listener and timer are released.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.StringUtils;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.utils.CallsWhenAllFulfilled;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.json.JSONObject;

import pb.PbAppState;

/**
 * Takes a list of persisted connected parent station states
 * and tries to restore the connections to their baby stations
 */
public class RestoreParentStation {
    public static final LogLevel logLevel = LogLevel.DEBUG;
    public static final Logger logger = TMLog.getLogger(RestoreParentStation.class, logLevel.level);
    /**
     * Both are read from singletons when the class is initialised, so AppSession's XMPP client
     * must exist before this class is first used.
     */
    public static final Roster roster = AppSession.getInstance().xmppClient.roster;
    public static final PersistentAppState persistentState = PersistentAppState.getInstance();

    /**
     * Added to the roster by restoreMonitoring and removed in restoreConnections' cleanup.
     */
    public final RosterChangeHandler rosterListener =
        new RosterChangeHandler(1, this);

    /**
     * The two default methods forward to the two abstract ones, so an implementation only has to
     * supply restorerDidProcessStations and restorerDidNotFindSessionsToRestore.
     */
    public interface Listener {
        @ObjectiveCName("onRestoreFinished:failedToRestoreStations:displayType:")
        default void onRestoreFinished(
            @Nonnull ArrayList<BabyStationToConnect> restoredStations,
            @Nonnull ArrayList<BabyStationToConnect> failedToRestoreStations,
            @Nonnull PbAppState.ParentStationState.ParentStationDisplayType displayType) {
            restorerDidProcessStations(restoredStations, failedToRestoreStations, displayType);
        }

        default void onNothingToRestore() {
            restorerDidNotFindSessionsToRestore();
        }

        /**
         * The Android side's names: the stations that can be connected again and those that
         * cannot, and the view they were shown in; or nothing was saved to restore.
         */
        void restorerDidProcessStations(
            @Nonnull ArrayList<BabyStationToConnect> accessibleStations,
            @Nonnull ArrayList<BabyStationToConnect> inaccessibleStations,
            @Nonnull PbAppState.ParentStationState.ParentStationDisplayType personStationDisplayType);

        void restorerDidNotFindSessionsToRestore();
    }

    public final MainThreadListener<Listener> listeners = new MainThreadListener<>();

    /**
     * Named timer scheduled in the constructor and released in the cleanup of restoreConnections.
     */
    public final SmartTimer restoreTimer = new SmartTimer("timer.restoreParentStation");
    /**
     * Pending states only: entries are removed as they are resolved, and access in
     * restoreConnections is synchronized on this list.
     */
    public final ArrayList<PbAppState.ParentStationState.ConnectedParentStationState> connectedStates;
    public final PbAppState.ParentStationState.ParentStationDisplayType displayType;
    /**
     * Filled by restoreConnections; a state never yields an entry in both lists.
     */
    public final ArrayList<BabyStationToConnect> restoredStations = new ArrayList<>();
    public final ArrayList<BabyStationToConnect> failedStations = new ArrayList<>();

    /**
     * Built over the full initial list; restoreConnections calls fulfill for each state it
     * resolves, whether it is restored or failed.
     */
    public final CallsWhenAllFulfilled<PbAppState.ParentStationState.ConnectedParentStationState>
        restoreCompletion;


    // ==============================================================================
    // Lifecycle
    // ==============================================================================

    public RestoreParentStation(Listener listener) {
        // A snapshot of the persisted map's values taken once; later changes to the persisted map
        // do not add entries.
        connectedStates = new ArrayList<>(
            persistentState.getConnectedParentStations().values()
        );

        displayType = persistentState.state.getParentStation().getPersonStationDisplayType();

        restoreCompletion = new CallsWhenAllFulfilled<>(connectedStates, new RestoreStepHandler(this, 0));

        listeners.setListener(listener);

        if (logLevel.isEnabled()) {
            logger.fine("Devices to restore: " + connectedStates + ", as " + displayType);
        }

        logger.info("WaitForRoster timer start");
        // The timer is started in the constructor, so it runs before the roster listener is added
        // and before the first restore pass.
        restoreTimer.schedule(new RestoreStepHandler(this, 1), 5000L, false);
        restoreTimer.start();
    }

    public static boolean hasConnectedParentStations() {
        // true for any non-null map, including an empty one.
        return persistentState.getConnectedParentStations() != null;
    }

    /**
     * Whether saved connections of this parent station wait to be restored.
     */
    public static boolean hasSessionsToRestore() {
        return hasConnectedParentStations();
    }

    public static void restore(Listener listener) {
        restoreMonitoring(listener);
    }

    public static void restoreMonitoring(Listener listener) {
        if (logLevel.isEnabled()) {
            logger.fine("Restore - getConnectedParentStations() " +
                persistentState.getConnectedParentStations());
        }

        if (persistentState.getConnectedParentStations() == null) {
            listener.onNothingToRestore();
        } else {
            // Order matters: the roster listener is added before the first pass, so devices that
            // appear later can trigger another pass through it.
            RestoreParentStation restore = new RestoreParentStation(listener);
            roster.addListener(restore.rosterListener);
            restore.restoreConnections();
        }
    }

    public final void restoreConnections() {
        boolean emptyList = false;

        // The loop walks a copy because resolved states are removed from connectedStates inside
        // it, which would break iteration over the list itself.
        synchronized (connectedStates) {
            ArrayList<PbAppState.ParentStationState.ConnectedParentStationState> copyList =
                new ArrayList<>(connectedStates);

            for (PbAppState.ParentStationState.ConnectedParentStationState state : copyList) {
                Jid jid = Jid.parse(state.getJid());
                // An unparsable jid is skipped but stays in connectedStates.
                if (jid == null) {
                    continue;
                }

                // A device missing from the roster leaves dev null, so the state is kept for a
                // later pass.
                XmppDevice device = roster.findDevice(jid);
                BabyStationToConnect dev = null;
                if (device != null) {
                    boolean myDevice = device.isMyDevice();
                    JSONObject devicePayload = device.presence.payload;
                    // The avatar is looked up only when a presence payload exists.
                    String avatarId = (devicePayload != null) ? devicePayload.optString("avatar_id") : null;
                    DbAvatar avatar = (avatarId != null) ? BabyStationToConnect.avatarsDao.getAvatar(avatarId) : null;
                    dev = new BabyStationToConnect(device, avatar, myDevice);
                }
                // Read again from the persisted store by jid; a state missing there is left
                // pending like a missing device.
                PbAppState.ParentStationState.ConnectedParentStationState connectionState =
                    persistentState.getConnectedParentStation(jid);

                if (dev != null && connectionState != null) {
                    JSONObject payload = dev.device.presence.payload;

                    if (payload != null) {
                        // Only a monitoring_id equal to the saved one counts as a restored
                        // connection.
                        if (payload.optString("monitoring_id") != null &&
                            payload.optString("monitoring_id").equals(connectionState.getMonitoringId())) {
                            // use only verified monitoring ids
                            logger.info("Restoring connection (was in background) " + describeConnect(dev));
                            // The front-most wish comes from the snapshot copy of the state.
                            dev.wantsToBeFrontMost = state.getWantsToBeFrontMost();
                            restoredStations.add(dev);
                        } else {
                            // cleanup our system if this was not the case...
                            logger.severe("Cannot restore " + describeConnect(dev) + "(" + connectionState + ")");
                            failedStations.add(dev);
                            // A mismatched station is dropped from the persisted store, so later
                            // restores will not try it again.
                            persistentState.removeConnectedParentStation(jid);
                        }

                        // mark restoration completed
                        restoreCompletion.fulfill(state);
                        connectedStates.remove(state);
                    } else if (logLevel.isEnabled()) {
                        // Without a payload nothing is decided and the state stays pending.
                        logger.fine("No payload for " + describeConnect(dev));
                    }
                }
            }

            // Computed while still holding the lock, so cleanup below runs only when the pending
            // list really is empty.
            emptyList = connectedStates.size() == 0;
        }

        if (emptyList) {
            if (logLevel.isEnabled()) {
                logger.fine("All restored, cancel restore timer...");
            }

            // Cleanup stops further roster-driven passes and releases the timer and listeners.
            logger.info("RestoreParentStation - cleanup!");
            listeners.release();
            roster.removeListener(rosterListener);
            restoreTimer.release();
        }
    }

    public static String describeConnect(BabyStationToConnect dev) {
        String msg = "BabyStationToConnect { ";

        msg += "isOnline=" + dev.device.online + ", ";
        msg += "isMyDevice=" + dev.device.isMyDevice() + ", ";
        msg += "isThisDevice=" + dev.device.isThisDevice + ", ";
        msg += "deviceType=" + dev.device.deviceType.name() + ", ";
        msg += "allowAvatarSelection=" + dev.allowAvatarSelection + ", ";

        // The jid is masked before it goes into the log text.
        msg += "jid=" + StringUtils.mask(dev.device.jid.toString()) + ", ";
        msg += "presence.status=" + dev.device.presence.status.name();

        msg += " }";

        return msg;
    }
}
