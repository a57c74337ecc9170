/*
 * Error callback that, when a call succeeds, tells the manager's listeners that the paired devices
 * changed.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

public final class DevicesChangeObserver implements ErrorCallback {
    public final SimpleCallback callback;
    public final PairedDevicesManager manager;

    public DevicesChangeObserver(PairedDevicesManager pairedDevicesManager) {
        this.manager = pairedDevicesManager;
        this.callback = null;
    }

    @Override
    public void onError(Exception e) {
        PairedDevicesManager pairedDevicesManager = this.manager;
        pairedDevicesManager.getClass();
        // A null exception means success, and kind 1 then reloads the devices and fires
        // onPairedDevicesChanged on each listener. A non-null exception produces no listener
        // notice.
        if (e == null) {
            pairedDevicesManager.listeners.notifyListeners(new PairedDevicesManagerCallback(pairedDevicesManager, 1));
        }
        SimpleCallback simpleCallback = this.callback;
        if (simpleCallback != null) {
            simpleCallback.onDone();
        }
    }
}
