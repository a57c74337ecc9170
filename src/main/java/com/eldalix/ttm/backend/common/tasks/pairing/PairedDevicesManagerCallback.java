/*
 * SafeListener callback that, for each PairedDevicesManager listener, reloads the manager's
 * devices and then calls onPairedDevicesChanged. Both kinds behave the same.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class PairedDevicesManagerCallback implements SafeListener.SafeListenerCallback {
    public final PairedDevicesManager manager;
    public final int kind;

    public PairedDevicesManagerCallback(PairedDevicesManager pairedDevicesManager, int kind) {
        this.kind = kind;
        this.manager = pairedDevicesManager;
    }

    @Override
    public void call(Object obj) {
        switch (this.kind) {
            case 0:
                PairedDevicesManager.Listener listener = (PairedDevicesManager.Listener) obj;
                // reloadDevices runs once per listener. With three listeners the devices are
                // reloaded three times, and each listener sees the state as freshly reloaded just
                // before its own call.
                this.manager.reloadDevices();
                listener.onPairedDevicesChanged();
                return;
            default:
                PairedDevicesManager.Listener listener2 = (PairedDevicesManager.Listener) obj;
                this.manager.reloadDevices();
                listener2.onPairedDevicesChanged();
                return;
        }
    }
}
