/*
 * Turns one discoverer event into a SafeListener callback. Each instance holds a discoverer and a
 * kind code. call() casts the listener object it is given to AutoPairingDevicesDiscovererListener
 * and invokes the method that the kind selects, passing the discoverer. Kinds 0, 1 and every value
 * other than 2 lead to onDevicesChanged, and only kind 2 leads to onDiscovererStateChanged.
 * AutoPairingDevicesFilter builds kind 3 after it prunes the device list.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class AutoPairingDevicesDiscovererCallback implements SafeListener.SafeListenerCallback {

    /**
     * Set once at construction; the only thing it controls is which listener method call()
     * invokes.
     */
    public final int kind;
    public final AutoPairingDevicesDiscoverer discoverer;

    public AutoPairingDevicesDiscovererCallback(AutoPairingDevicesDiscoverer discoverer, int i) {
        this.kind = i;
        this.discoverer = discoverer;
    }

    @Override
    public void call(Object obj) {
        // notifyListeners runs call() once for each registered listener. A listener that is not an
        // AutoPairingDevicesDiscovererListener makes the cast throw ClassCastException.
        switch (this.kind) {
            case 0:
                AutoPairingDevicesDiscovererListener listener = (AutoPairingDevicesDiscovererListener) obj;
                LogLevel level = AutoPairingDevicesDiscoverer.LOG_LEVEL;
                AutoPairingDevicesDiscoverer autoPairingDevicesDiscoverer = this.discoverer;
                // getClass() throws NullPointerException when the discoverer is null, so a null
                // discoverer fails here before the listener is reached.
                autoPairingDevicesDiscoverer.getClass();
                listener.onDevicesChanged(autoPairingDevicesDiscoverer);
                return;
            case 1:
                AutoPairingDevicesDiscovererListener listener2 = (AutoPairingDevicesDiscovererListener) obj;
                LogLevel level2 = AutoPairingDevicesDiscoverer.LOG_LEVEL;
                AutoPairingDevicesDiscoverer autoPairingDevicesDiscoverer2 = this.discoverer;
                autoPairingDevicesDiscoverer2.getClass();
                listener2.onDevicesChanged(autoPairingDevicesDiscoverer2);
                return;
            // This is the only branch that reports a state change rather than a device change.
            case 2:
                AutoPairingDevicesDiscovererListener listener3 = (AutoPairingDevicesDiscovererListener) obj;
                LogLevel level3 = AutoPairingDevicesDiscoverer.LOG_LEVEL;
                AutoPairingDevicesDiscoverer autoPairingDevicesDiscoverer3 = this.discoverer;
                autoPairingDevicesDiscoverer3.getClass();
                listener3.onDiscovererStateChanged(autoPairingDevicesDiscoverer3);
                return;
            // Kind 3, which AutoPairingDevicesFilter sends, arrives here.
            default:
                AutoPairingDevicesDiscovererListener listener4 = (AutoPairingDevicesDiscovererListener) obj;
                LogLevel level4 = AutoPairingDevicesDiscoverer.LOG_LEVEL;
                AutoPairingDevicesDiscoverer autoPairingDevicesDiscoverer4 = this.discoverer;
                autoPairingDevicesDiscoverer4.getClass();
                listener4.onDevicesChanged(autoPairingDevicesDiscoverer4);
                return;
        }
    }
}
