package handlers;

import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevicesDiscoverer;
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener;

/**
 * The auto-pairing discoverer's roster listener: at most every 500 ms, the found devices that are
 * on the roster now (paired already) are dropped and the listeners hear the devices changed.
 */
public final class RosterChangedHandler implements RosterChangedListener {
    public final AutoPairingDevicesDiscoverer discoverer;

    public RosterChangedHandler(AutoPairingDevicesDiscoverer discoverer) {
        this.discoverer = discoverer;
    }

    @Override
    public void onRosterChanged() {
        discoverer.throttler.throttle(() -> {
            discoverer.devices.removeIf(device -> discoverer.roster.containsDevice(device.stationJid));
            discoverer.listeners.notifyListener(listener -> listener.onDevicesChanged(discoverer), false);
        });
    }
}
