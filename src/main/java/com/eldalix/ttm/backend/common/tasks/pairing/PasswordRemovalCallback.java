/*
 * Handles a device removal that needs the account password. onValue receives a password and starts
 * manager.removeDevice with a PendingRemovalLoginCallback that carries that password. onParseError
 * handles the result of a removal call. On success it tells the device it was unpaired, deletes
 * the device's local database row and reports true.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.ParseErrorCallback;
import com.eldalix.ttm.backend.common.core.callbacks.StringCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.dao.DevicesDao;
import com.eldalix.ttm.backend.common.database.model.BaseDbDevice;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

public final class PasswordRemovalCallback implements StringCallback, ParseErrorCallback {
    public final PairedDevicesManager manager;
    public final RemoveDeviceCallback callback;
    public final XmppDevice device;

    public PasswordRemovalCallback(PairedDevicesManager pairedDevicesManager, XmppDevice xmppDevice, RemoveDeviceCallback removeDeviceCallback) {
        this.manager = pairedDevicesManager;
        this.device = xmppDevice;
        this.callback = removeDeviceCallback;
    }

    @Override
    public void onValue(String str) {
        PairedDevicesManager pairedDevicesManager = this.manager;
        pairedDevicesManager.getClass();
        // The same password string is passed to removeDevice and also stored in the pending
        // callback.
        pairedDevicesManager.removeDevice(new PendingRemovalLoginCallback(pairedDevicesManager, str, this.callback), this.device, str);
    }

    @Override
    public void onParseError(ParseException parseException) {
        PairedDevicesManager pairedDevicesManager = this.manager;
        pairedDevicesManager.getClass();
        RemoveDeviceCallback removeDeviceCallback = this.callback;
        if (parseException == null) {
            // A null exception means success. The unpaired message is sent to the device before
            // its local row is deleted.
            MonitorComm.sendItem(this.device.jid, new CommonMessages.DeviceUnpairedMessage());
            DevicesDao devicesDao = pairedDevicesManager.devicesDao;
            String jid = this.device.jid.value;
            BaseDbDevice dbDevice = devicesDao.findByJid(jid);
            // A device with no local row is still reported as removed; only the delete is skipped.
            if (dbDevice != null) {
                devicesDao.database.delete(BaseDbDevice.class, dbDevice.getRowId());
            }
            removeDeviceCallback.onResult(true);
            return;
        }
        // Error code 101 is reported as INCORRECT_PASSWORD, and any other code as FAILED. onResult
        // is not called on failure.
        if (parseException.code == 101) {
            removeDeviceCallback.onError(RemoveDeviceError.INCORRECT_PASSWORD);
        } else {
            removeDeviceCallback.onError(RemoveDeviceError.FAILED);
        }
    }
}
