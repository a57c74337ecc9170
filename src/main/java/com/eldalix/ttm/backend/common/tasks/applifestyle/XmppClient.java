/*
 * XmppClient holds the XmppConnection, Roster, current Presence and push-notification
 * configuration for AppSession. Roster events feed back into presence: each roster change or
 * receipt republishes the stored presence. A roster received while the connection is CONNECTING
 * moves the connection to CONNECTED. setPresence records the new presence at once but applies it
 * through a 200 ms DelayedTask. getDebugState flattens connection, watchdog, roster and device
 * details into one string map, and release tears down tasks and listener sets.
 */
package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.eldalix.ttm.backend.monitors.notifications.XmppPushNotificationsConfiguration;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.common.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.utils.DelayedTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class XmppClient implements ManualRelease, DebugStateReporter {

    public interface PresenceChangeListener {
        void onPresenceChanged(Presence presence);
    }

    // region Constants
    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(XmppClient.class, logLevel.level);
    // endregion

    // region Platform
    public final XmppConnectionPlatformInbound platformInbound;
    // endregion

    // region Members
    public final DelayedTask presenceTask;
    public final Roster roster;
    public final XmppConnection xmppConnection;
    /** Sends the push token and notification settings once connected. */
    public final XmppPushNotificationsConfiguration pushNotificationsConfiguration;
    public Presence presence;
    // endregion

    // region Listeners
    public final MulticastListener<PresenceChangeListener> presenceChangeListeners = new MulticastListener<>();
    // endregion

    public XmppClient() {
        platformInbound = CommonPlatformClasses.getInstance().xmppConnectionPlatform;

        xmppConnection = new XmppConnection();
        presenceTask = new DelayedTask("delayedSetPresence");
        // Starting from NOT_CHOSEN_YET gives the roster callbacks a presence to republish before
        // any setPresence call.
        presence = new Presence(PresenceStatus.NOT_CHOSEN_YET, null);

        roster = new Roster(new Roster.RosterToXmppInbound() {

            @Override
            public void onRosterChanged() {
                setPresence(presence);
            }

            @Override
            public void onRosterReceived() {
                setPresence(presence);

                // Only a CONNECTING connection is promoted; a roster arriving in any other state
                // leaves the connection state as it is.
                if (xmppConnection.state == XmppConnection.XmppConnectionState.CONNECTING) {
                    xmppConnection.setState(XmppConnection.XmppConnectionState.CONNECTED);
                }
            }
        });

        // Built last, once the connection and roster exist, because it receives this client.
        pushNotificationsConfiguration = new XmppPushNotificationsConfiguration(this);
    }

    @Nonnull
    public HashMap<String, String> getDebugState() {
        // Nested maps are merged into one flat level. Keys include presence, server, jid,
        // watchDog.enabled, roster.devicesCount and one XmppDevice#<hashCode> key per device.
        HashMap<String, String> map = new HashMap<>();

        // Presence
        map.put("presence", presence.toString());

        // XmppConnection
        HashMap<String, String> connectionMap = new HashMap<>();
        Jid jid = xmppConnection.jid;
        // A JID that is not yet set shows as the text null instead of throwing.
        String jidString = jid == null ? "null" : jid.getFullJid();
        connectionMap.put("server", xmppConnection.server + ":" + xmppConnection.port);
        connectionMap.put("jid", jidString);
        connectionMap.put("connectionState", xmppConnection.state.name());
        // The start time is read as epoch milliseconds, so a value of 0 prints the epoch date.
        connectionMap.put("startConnectionTime", new Date(xmppConnection.connectionStartTime).toString());

        // WatchDog
        XmppConnectionWatchDog watchDog = xmppConnection.watchDog;
        HashMap<String, String> watchDogMap = new HashMap<>();
        watchDogMap.put("watchDog.enabled", String.valueOf(watchDog.enabled));
        watchDogMap.put("watchDog.isInError", String.valueOf(watchDog.inError));
        connectionMap.putAll(watchDogMap);
        map.putAll(connectionMap);

        // Roster
        HashMap<String, String> rosterMap = new HashMap<>();
        ArrayList<XmppDevice> devices = roster.devices;
        rosterMap.put("roster.devicesCount", String.valueOf(devices.size()));
        UserDefaults userDefaults = roster.userDefaults;
        rosterMap.put("roster.initialPairingDone", String.valueOf(userDefaults.getBooleanOrDefault("Roster.initialPairingDone", false)));
        rosterMap.put("roster.anyPairingDone", String.valueOf(userDefaults.getBooleanOrDefault("Roster.anyPairingDone", false)));

        // Devices
        for (XmppDevice device : devices) {
            HashMap<String, String> deviceMap = new HashMap<>();
            // Keys come from hashCode, so two devices with equal hash codes collapse into a single
            // entry.
            deviceMap.put("XmppDevice#" + device.hashCode(), device.toString());
            rosterMap.putAll(deviceMap);
        }
        map.putAll(rosterMap);

        return map;
    }

    @ObjectiveCName("setPresence")
    public void setPresence(Presence presence_) {

        // The task is given presence_ itself, so it applies the value passed here even if the
        // field changes before it runs.
        Runnable task = new CameraMotionHelper(this, 1, presence_);
        // Presence is applied 200 ms later through presenceTask rather than immediately.
        // The field holds it at once: a roster's republish in between repeats it, not the one before.
        this.presence = presence_;
        presenceTask.schedule(200L, task);
    }

    @Override
    public void release() {

        // The pending presence task is released first. The connection's own state listener is
        // removed before its listener set is released, and timers stop before the state is forced
        // to DISCONNECTED directly.
        presenceTask.release();

        MulticastListener<XmppConnectionStateListener> stateListeners = xmppConnection.stateListeners;
        stateListeners.removeListener(xmppConnection.stateListener);
        xmppConnection.watchDog.release();
        xmppConnection.keepAliveTask.release();
        stateListeners.release();
        xmppConnection.connectListeners.release();
        xmppConnection.disconnectListeners.release();
        xmppConnection.connectTimeoutTask.cancel();
        // The state is assigned directly, without setState and without disconnect().
        xmppConnection.state = XmppConnection.XmppConnectionState.DISCONNECTED;

        // The roster and presence listeners are released last, after every connection resource.
        roster.release();
        presenceChangeListeners.release();
    }
}
