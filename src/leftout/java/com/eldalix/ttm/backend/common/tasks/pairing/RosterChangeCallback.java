/*
 * Handles roster-change events for two possible owners, chosen by kind. Kind 0 treats the stored
 * object as an AutoPairingDevicesDiscoverer and posts an AutoPairingDevicesFilter to its handler.
 * Any other kind treats it as a PairedDevicesManager and notifies its listeners with a kind 0
 * PairedDevicesManagerCallback, which reloads the devices for each listener.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener;

public final class RosterChangeCallback implements RosterChangedListener {
    public final int kind;
    /**
     * Declared only as ManualRelease. The kind must match the object's real class, or the cast in
     * onRosterChanged throws ClassCastException.
     */
    public final ManualRelease callback;

    public RosterChangeCallback(ManualRelease callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public void onRosterChanged() {
        switch (this.kind) {
            case 0:
                AutoPairingDevicesDiscoverer autoPairingDevicesDiscoverer = (AutoPairingDevicesDiscoverer) this.callback;
                LogLevel level = AutoPairingDevicesDiscoverer.LOG_LEVEL;
                autoPairingDevicesDiscoverer.getClass();
                // The filtering is deferred to the handler instead of running on the thread that
                // reported the roster change.
                autoPairingDevicesDiscoverer.handler.post(new AutoPairingDevicesFilter(autoPairingDevicesDiscoverer));
                return;
            default:
                PairedDevicesManager pairedDevicesManager = (PairedDevicesManager) this.callback;
                int managerLevel = PairedDevicesManager.LOG_LEVEL;
                pairedDevicesManager.getClass();
                pairedDevicesManager.listeners.notifyListeners(new PairedDevicesManagerCallback(pairedDevicesManager, 0));
                return;
        }
    }
}
