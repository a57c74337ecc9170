/*
 * Final step of a device removal, with two paths chosen by kind. Kind 0 removes the device through
 * the manager, using the manager's stored password. Any other kind calls the Parse cloud function
 * unpairDevice with the device's XMPP login. In both paths the outcome reaches
 * removeDeviceCallback: directly in the first, and through a PairingSendErrorCallback of kind 1
 * wrapped in an ErrorCallbackAdapter of kind 0 in the second.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

public final class DeviceRemovalCallback implements SimpleCallback {
    public final int kind;
    public final PairedDevicesManager manager;
    public final XmppDevice xmppDevice;
    public final RemoveDeviceCallback removeDeviceCallback;

    public DeviceRemovalCallback(PairedDevicesManager pairedDevicesManager, XmppDevice xmppDevice, RemoveDeviceCallback removeDeviceCallback, int kind) {
        this.kind = kind;
        this.manager = pairedDevicesManager;
        this.xmppDevice = xmppDevice;
        this.removeDeviceCallback = removeDeviceCallback;
    }

    /** The user confirmed the removal (as DeviceRemovalConfirmation calls it). */
    public void onComplete() {
        onDone();
    }

    @Override
    public void onDone() {
        switch (kind) {
            case 0:
                // removeDeviceCallback is passed through unwrapped here.
                // PasswordRemovalCallback.onValue, by contrast, wraps it in a
                // PendingRemovalLoginCallback that carries the entered password.
                this.manager.removeDevice(this.removeDeviceCallback, this.xmppDevice, this.manager.getPassword());
                return;
            default:
                PairedDevicesManager pairedDevicesManager = this.manager;
                pairedDevicesManager.getClass();
                // ErrorCallbackAdapter kind 0 skips a null error callback. Here the callback is
                // never null, so every reply reaches PairingSendErrorCallback.
                ParseCloud.callFunction("unpairDevice", com.google.common.collect.ImmutableMap.<String, Object>of("xmppLogin", this.xmppDevice.jid.getLogin()), new ErrorCallbackAdapter(new PairingSendErrorCallback(1, this.removeDeviceCallback), 0), true);
                return;
        }
    }
}
