package handlers;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevicesDiscoverer;
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevicesDiscovererListener;

/**
 * Tells an auto-pairing discoverer's listener its device list changed: kind 0 (a new listener) and
 * kind 1 (an entry replaced) as a change, kind 2 as a device added at the front.
 */
public final class DevicesNotification implements SafeListener.SafeListenerCallback<AutoPairingDevicesDiscovererListener> {
    public final AutoPairingDevicesDiscoverer discoverer;
    public final int kind;

    public DevicesNotification(AutoPairingDevicesDiscoverer discoverer, int kind) {
        this.discoverer = discoverer;
        this.kind = kind;
    }

    @Override
    public void call(AutoPairingDevicesDiscovererListener listener) {
        if (kind == 2) {
            listener.onDeviceAdded(discoverer);
        } else {
            listener.onDevicesChanged(discoverer);
        }
    }
}
