/*
 * Keeps the list of nearby devices that can be paired, fed by a discovery manager that calls
 * onServiceFound and onServiceLost. Each found service becomes an AutoPairingDevice. The local
 * device and devices already in the roster are left out. An entry with the same station JID is
 * replaced in place, and a new device goes to the front. Changes reach one weakly held listener on
 * the main thread as notifications. release undoes the wiring done in the constructor.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.common.utils.Throttler;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManagerService;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryResolver;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.MapCompat;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import handlers.DevicesNotification;
import handlers.RosterChangedHandler;

import notifications.DeviceRemovedNotification;

public class AutoPairingDevicesDiscoverer implements DiscoveryResolver, ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(AutoPairingDevicesDiscoverer.class, logLevel.level);

    public final DiscoveryManager discoveryManager = CommonPlatformClasses.getInstance().createDiscoveryManager();
    public final Roster roster = AppSession.getInstance().xmppClient.roster;
    public final Throttler throttler = new Throttler(500L); // don't update more often than 500 ms
    /**
     * Newest first, with at most one entry per station JID.
     */
    public ArrayList<AutoPairingDevice> devices = new ArrayList<>();
    public final WeakMainThreadListener<AutoPairingDevicesDiscovererListener> listeners = new WeakMainThreadListener<>();
    // need to update if any roster updates: devices that became contacts are dropped
    public final RosterChangedListener rosterListener = new RosterChangedHandler(this); // need to update if any roster updates

    public AutoPairingDevicesDiscoverer() {
        // Registers this object as the resolver, so discovery results arrive in the two methods
        // below.
        discoveryManager.resolver = this;
        roster.listeners.addListener(rosterListener);
    }

    // DiscoveryResolver interface

    @Override
    public void onServiceFound(DiscoveryManagerService service) {
        if (logLevel.isVerbose()) {
            logger.fine("Find service: " + service);
        }

        // transform the discovered service to a device
        AutoPairingDevice convertedDevice = new AutoPairingDevice();

        Map<String, String> values = service.properties;
        String serviceName = service.serviceName;

        // If Jid.parse returns null, the service is dropped below.
        Jid stationJid = Jid.parse(MapCompat.getOrDefault(values, "id", null));

        String deviceName = values.get("name");

        String securityCode = values.get("code");
        String familyName = values.get("familyName");

        // Every value except familyName is required; a service missing any of them is ignored and
        // no listener is notified.
        if(serviceName != null && stationJid != null && deviceName != null && securityCode != null) {
            convertedDevice.deviceName = deviceName;
            convertedDevice.familyName = familyName;
            convertedDevice.securityCode = securityCode;
            convertedDevice.stationJid = stationJid;
            // The device type comes from the resource part of the JID.
            convertedDevice.deviceType = DeviceType.fromResource(stationJid.resource);
            convertedDevice.serviceName = serviceName;
        } else {
            convertedDevice = null;
        }

        if (convertedDevice == null) {
            return;
        }

        Jid localJid = XmppLoginManager.getInstance().getJid();

        // Repeats the null checks and adds two filters: the JID must not be this device's own, and
        // it must not already be a roster contact.
        if(convertedDevice.deviceName != null &&
           convertedDevice.securityCode != null &&
           convertedDevice.serviceName != null &&
           convertedDevice.stationJid != null &&
            // don't add myself
           ! convertedDevice.stationJid.equals(localJid) &&
           ! roster.containsDevice(convertedDevice.stationJid)
        ) {

            int existingItemId = -1;
            for(int i = 0; i < devices.size(); i++) {
                // Stored entries always have a non-null stationJid, so this equals call cannot
                // throw.
                if(devices.get(i).stationJid.equals(convertedDevice.stationJid)) {
                    existingItemId = i;
                    break;
                }
            }

            if(existingItemId >= 0) {
                // A device found again replaces its entry at the same index and sends notification
                // kind 1. A new device is inserted at index 0 and sends kind 2.
                devices.set(existingItemId, convertedDevice);
                listeners.notifyListener(new DevicesNotification(this, 1), false);
            } else {
                devices.add(0, convertedDevice);
                listeners.notifyListener(new DevicesNotification(this, 2), false);
            }

        }

    }

    @Override
    public void onServiceLost(DiscoveryManagerService service) {

        for (AutoPairingDevice currentDevice : devices) {
            // A lost service is matched by comparing its serviceName to the station JID's login,
            // not to the stored serviceName. Only the first match is removed. The loop breaks
            // right after the removal, so the iterator never moves past the change.
            if (currentDevice.stationJid.getLogin().equals(service.serviceName)) {
                // The index is taken before removal, so the listener learns where the row was.
                int index = devices.indexOf(currentDevice);
                devices.remove(currentDevice);
                listeners.notifyListener(new DeviceRemovedNotification(this, index), false);
                break;
            }
        }

    }

    /**
     * Holds a single listener. A new one replaces the current one and is sent the device list
     * straight away.
     */
    @ObjectiveCName("addListener:")
    public void addListener(AutoPairingDevicesDiscovererListener listener) {
        listeners.setListener(listener);
        listeners.notifyListener(new DevicesNotification(this, 0), false);
    }

    @Override
    public void release() {
        // Releases the listeners, the manager and the throttler, and takes this object off the
        // roster's listeners.
        listeners.release();
        discoveryManager.release();
        throttler.release();
        roster.listeners.removeListener(rosterListener);
    }

}
