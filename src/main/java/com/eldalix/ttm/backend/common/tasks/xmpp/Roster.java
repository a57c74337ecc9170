package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.tasks.messages.MessageProcessor;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.notifications.UserNotificationsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

// TODO Make this thread safe

/**
 * Allow access to list of all XMPP devices (locally cached). Mirror platform classes and emit events when any changes happen.
 * This class also requests pairing when new roster item without a name arrives in roster.
 */
public class Roster implements ManualRelease, DebugStateReporter {
    public static final LogLevel logLevel = LogLevel.info;
    public final static Logger logger = TMLog.getLogger(Roster.class, logLevel.level);

    public final RosterPlatformInbound platformInbound;

    public final MulticastListener<RosterChangedListener> listeners = new MulticastListener<>();
    /**
     * Holds at most the devices added through onDeviceAdded; the device for our own JID is never
     * stored.
     */
    public final ArrayList<XmppDevice> devices = new ArrayList<>();
    public final UserDefaults userDefaults;

    /**
     * We can get presence before device itself (when loading roster). So we will store presences in here and use them when device flow in.
     */
    public final HashMap<String, Presence> cachedPresences = new HashMap<>();

    /**
     * False once the app session was invalidated, until a new session takes the roster.
     */
    public boolean active = true;

    /**
     * Creates RosterObserver and link platform code.
     *
     * @param inbound Outbound for "anything" which needs to access functionality of {@link Roster}.
     */
    public Roster(final RosterToXmppInbound inbound) {
        platformInbound = CommonPlatformClasses.getInstance().rosterPlatform;
        userDefaults = UserDefaults.getInstance();

        platformInbound.registerOutbound(new RosterPlatformOutbound() {

            @Override
            public void onDeviceAdded(@Nonnull XmppDevice device, boolean loading) {
                synchronized (Roster.this) {
                // Don't add roster item of our own JID.
                if (device.jid.equals(XmppLoginManager.getInstance().getJid())) return;

                if (logLevel.isVerbose()) logger.fine("Roster item added: " + device);

                // Removing the entry applies a cached presence only once; the key must be the same
                // jid string that onDeviceUpdated stores.
                Presence cachedPresence = cachedPresences.remove(device.jid.asString());
                if (cachedPresence != null) {
                    if (logLevel.isVerbose()) logger.fine("Use cache presence for device: " + device);
                    device.presence = cachedPresence;
                }

                // The device is stored before pairing is requested or listeners are told, so both
                // find it in the roster.
                devices.add(device);

                // A blank name gets no change event here; the name arrives later through
                // onVCardReceived or onDeviceUpdated, and both of those dispatch.
                if (device.name.length() == 0) {
                    // If roster item have blank name, request pairing
                    platformInbound.requestPairing(device.jid);
                } else {
                    // During initial loading no event is sent for each item.
                    if (!loading) {
                        listeners.dispatch(new RosterChangedNotifier(this, 0));
                    }
                }

                // Set by the first added device, even one that has a blank name or arrives during
                // loading.
                if (!userDefaults.getBoolean("Roster.initialPairingDone"))
                    userDefaults.setBoolean("Roster.initialPairingDone", true);

                // Called on every add outside loading, so onStart can run more than once.
                if (!loading) {
                    inbound.onRosterChanged();
                }

                // The reminder check runs only until the first device is added; after that
                // anyPairingDone is true.
                if (!userDefaults.getBooleanOrDefault("Roster.anyPairingDone", false)) {
                    // Cancel the pairing reminder if one was scheduled
                    UserNotificationsManager manager = UserNotificationsManager.getInstance();
                    if (manager.userDefaults.getBooleanOrDefault("DID_SCHEDULE_PAIRING_REMINDER_NOTIFICATION", false)) {
                        manager.notificationScheduler.cancelPairingReminder();
                    }
                }

                userDefaults.setBoolean("Roster.anyPairingDone", true);
                }
            }

            @Override
            public void onDeviceUpdated(@Nonnull XmppDevice updatedDevice) {
                synchronized (Roster.this) {
                if (updatedDevice.jid.equals(XmppLoginManager.getInstance().getJid())) return;

                if (logLevel.isVerbose()) logger.fine("Roster item updated: " + updatedDevice);
                // An update for a device not yet added only caches its presence; the device's
                // other fields are dropped, and the presence is applied on add.
                if (!devices.contains(updatedDevice)) {
                    if (logLevel.isVerbose()) logger.fine("Cache presence for device: " + updatedDevice);
                    cachedPresences.put(updatedDevice.jid.asString(), updatedDevice.presence);
                    return;
                }

                // Must be read before the set below; after it, findDevice would return
                // updatedDevice, since equality is by jid alone.
                XmppDevice existingDevice = findDevice(updatedDevice.jid);
                // indexOf matches by jid, so the new object takes the old one's slot and the list
                // order is kept.
                int indexOfExisting = devices.indexOf(updatedDevice);
                devices.set(indexOfExisting, updatedDevice);

                // A blank name in the update keeps the known name, e.g. one that came from a
                // vCard.
                if (updatedDevice.name.length() == 0 && existingDevice.name.length() != 0) {
                    updatedDevice.name = existingDevice.name;
                }

                // Dispatched on every update, whether or not anything visible changed.
                listeners.dispatch(new RosterChangedNotifier(this, 1));
                }
            }

            @Override
            public void onDeviceRemoved(@Nonnull XmppDevice device) {
                synchronized (Roster.this) {
                if (device.jid.equals(XmppLoginManager.getInstance().getJid())) return;

                // Matched by jid. An unknown device is logged and reported, but nothing is thrown.
                if (devices.contains(device)) {
                    if (logLevel.isVerbose()) logger.fine("Roster item removed: " + device);
                    devices.remove(device);
                    listeners.dispatch(new RosterChangedNotifier(this, 2));
                } else {
                    String message = "Cannot remove roster item which doesn't exist. Device = " + device;
                    logger.warning(message);
                    CrashlyticsLogger.logException(new IllegalStateException(message));
                }
                }
            }

            @Override
            public void onDisconnected() {
                // The device list is kept here; only onRosterCleared empties it.
                inbound.onRosterReceived();
                listeners.dispatch(new RosterListenerNotifier(Roster.this, 0));
            }

            @Override
            public void onVCardReceived(@Nonnull Jid jid, @Nonnull SimpleVCard card) {
                synchronized (Roster.this) {
                XmppDevice existingDevice = findDevice(jid);

                // A card without a name, or for a jid that is not in the roster, is ignored and
                // sends no event.
                if (card.nickname != null && existingDevice != null) {
                    existingDevice.name = card.nickname;
                    listeners.dispatch(new RosterChangedNotifier(this, 3));
                }
                }
            }

            @Override
            public void onRosterCleared() {
                synchronized (Roster.this) {
                devices.clear();
                listeners.dispatch(new RosterListenerNotifier(Roster.this, 1));
                }
            }
        });

    }

    public void addListener(RosterChangedListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(RosterChangedListener listener) {
        listeners.removeListener(listener);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Nullable
    public synchronized XmppDevice findDevice(@Nonnull Jid jid) {
        for (XmppDevice device : devices) {
            if (device.jid.getBareJid().equals(jid.getBareJid())) {
                return device;
            }
        }

        return null;
    }

    /**
     * @return list of sender-like devices known from roster. This list could change later.
     */
    public ArrayList<XmppDevice> getSenderDevices() {
        // Returns a new list built under the lock, so callers may iterate or change it freely; it
        // holds devices whose status is SENDER or SENDER_CONNECTED.
        ArrayList<PresenceStatus> senderStatuses = new ArrayList<>();
        senderStatuses.add(PresenceStatus.SENDER);
        senderStatuses.add(PresenceStatus.SENDER_CONNECTED);

        ArrayList<XmppDevice> senderDevices;

        synchronized (this) {
            senderDevices = new ArrayList<>();
            for (XmppDevice device : devices) {
                if (senderStatuses.contains(device.presence.status)) {
                    senderDevices.add(device);
                }
            }
        }

        return senderDevices;
    }

    public boolean containsDevice(@Nonnull Jid jid) {
        return findDevice(jid) != null;
    }

    /**
     * Call this when we need to send some message to all online monitors on this account.
     */
    public void broadcastMessage(@Nonnull AbstractMessage message) {
        //first keep only devices from my devices group
        ArrayList<XmppDevice> myDeviceOthers;
        // The snapshot is taken under the lock, and sending happens after the lock is released.
        synchronized (this) {
            myDeviceOthers = new ArrayList<>();
            for (XmppDevice d : devices) {
                if (d.isMyDevice()) myDeviceOthers.add(d);
            }
        }

        //and now remove all that aren't online
        ArrayList<XmppDevice> onlineDevices = new ArrayList<>();
        for (XmppDevice d : myDeviceOthers) {
            // The online flag is read outside the lock, from the snapshot.
            if (d.online) onlineDevices.add(d);
        }

        for (XmppDevice monitor : onlineDevices) {
            // use Comm layer to resolve receiver
            MessageProcessor messageProcessor = MonitorComm.getMessageProcessor();
            // Throws NullPointerException when there is no message processor; this stops the loop,
            // and devices earlier in the list have already been sent the message.
            Objects.requireNonNull(messageProcessor);
            MonitorComm.sendItem(monitor.jid, message);
        }
    }

    @Override
    public void release() {
        // Only the listeners are released; the device list is left as it is.
        listeners.release();
    }

    @Override
    public String toString() {
        return "Roster{" +
                "allDevices=" + devices +
                '}';
    }

    /**
     * Represents link Android/iOS Roster -> XMPP layer
     */
    public interface RosterToXmppInbound {
        /**
         * A device was added outside the initial loading.
         */
        void onRosterChanged();

        /**
         * The platform delivered the whole roster (its "onDisconnected" ends the initial loading).
         */
        void onRosterReceived();

    }
}
