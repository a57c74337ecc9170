package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * One listener notification from PairedDevicesManager. Both kinds behave the same.
 */
public final class PairedDevicesManagerCallback implements SafeListener.SafeListenerCallback {
    public final PairedDevicesManager manager;
    public final int kind;

    public PairedDevicesManagerCallback(PairedDevicesManager pairedDevicesManager, int i) {
        this.kind = i;
        this.manager = pairedDevicesManager;
    }

    @Override
    public void call(Object obj) {
        switch (this.kind) {
            case 0:
                PairedDevicesManager.Listener listener = (PairedDevicesManager.Listener) obj;
                PairedDevicesManager pairedDevicesManager = this.manager;
                int i = PairedDevicesManager.LOG_LEVEL;
                // Devices are reloaded before each listener is told, so onPairedDevicesChanged
                // sees the new list. The reload runs once per listener: three listeners mean three
                // reloads.
                pairedDevicesManager.reloadDevices();
                listener.onPairedDevicesChanged();
                return;
            default:
                PairedDevicesManager.Listener listener2 = (PairedDevicesManager.Listener) obj;
                PairedDevicesManager pairedDevicesManager2 = this.manager;
                int i2 = PairedDevicesManager.LOG_LEVEL;
                pairedDevicesManager2.reloadDevices();
                listener2.onPairedDevicesChanged();
                return;
        }
    }
}
