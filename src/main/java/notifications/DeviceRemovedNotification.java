package notifications;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevicesDiscoverer;
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevicesDiscovererListener;

/**
 * Tells an auto-pairing discoverer's listener the device that held position index is gone.
 */
public final class DeviceRemovedNotification implements SafeListener.SafeListenerCallback<AutoPairingDevicesDiscovererListener> {
    public final AutoPairingDevicesDiscoverer discoverer;
    public final int index;

    public DeviceRemovedNotification(AutoPairingDevicesDiscoverer discoverer, int index) {
        this.discoverer = discoverer;
        this.index = index;
    }

    @Override
    public void call(AutoPairingDevicesDiscovererListener listener) {
        listener.onDeviceRemoved(discoverer, index);
    }
}
