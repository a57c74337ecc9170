/*
 * Removes from the discoverer's device list every device whose jid the roster already holds as a
 * contact, then tells the discoverer's listeners that the devices changed. RosterChangeCallback
 * posts it to the discoverer's handler, so it runs on that handler's thread.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;

import java.util.ArrayList;

public final class AutoPairingDevicesFilter implements Runnable {

    public final AutoPairingDevicesDiscoverer discoverer;

    public AutoPairingDevicesFilter(AutoPairingDevicesDiscoverer discoverer) {
        this.discoverer = discoverer;
    }

    @Override
    public void run() {
        LogLevel level = AutoPairingDevicesDiscoverer.LOG_LEVEL;

        AutoPairingDevicesDiscoverer autoPairingDevicesDiscoverer = this.discoverer;

        autoPairingDevicesDiscoverer.getClass();

        // Keep only devices that are not already in the roster
        ArrayList<AutoPairingDevice> arrayList = new ArrayList<>();
        for (AutoPairingDevice autoPairingDevice : autoPairingDevicesDiscoverer.devices) {
            if (autoPairingDevicesDiscoverer.roster.getContact(autoPairingDevice.jid) == null) {
                arrayList.add(autoPairingDevice);
            }
        }
        // The list reference is replaced, not edited in place. With two devices, one of them
        // already a roster contact, the new list holds one entry and the old list object stays as
        // it was.
        autoPairingDevicesDiscoverer.devices = arrayList;

        // Kind 3 makes each listener's onDevicesChanged run, even when no device was removed.
        autoPairingDevicesDiscoverer.listeners.notifyListeners(new AutoPairingDevicesDiscovererCallback(autoPairingDevicesDiscoverer, 3));
    }
}
