package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the grouped list of this device and its roster devices. Also removes devices from the
 * family through a cloud function.
 */
public class PairedDevicesManager implements ManualRelease {

    public static final int initialState = 0;

    static {
        TMLog.getLogger(PairedDevicesManager.class, LogLevel.info.level);
    }

    public final Roster roster = AppSession.getInstance().xmppClient.roster;
    public final WeakMainThreadListener<Listener> listeners = new WeakMainThreadListener<>();
    // need to update if any roster updates
    public final RosterChangedListener rosterListener = () -> listeners.notifyListeners(listener -> listener.onGroupsChanged(getGroups()));
    public String pendingRemovalLogin = null;

    public PairedDevicesManager() {
        roster.listeners.addListener(rosterListener);
    }

    // Exposed methods

    @Nonnull
    public ArrayList<PairedDevicesGroup> getGroups() {
        // The myDevices group is always returned first and always starts with this device, marked
        // local, so it is never empty.
        PairingGroup pairingGroup = PairingGroup.myDevices;
        ArrayList<XmppDevice> devices = new ArrayList<>();
        ArrayList<XmppDevice> otherDevices = new ArrayList<>();

        String deviceName = CommonApp.getInstance().getHardwareDevice().getDeviceName();
        Jid jid = XmppLoginManager.getInstance().getJid();
        XmppDevice localDevice = new XmppDevice(deviceName, jid, pairingGroup, true);

        // Roster devices in groups other than myDevices and others are left out.
        ArrayList<XmppDevice> rosterDevices = roster.devices;

        devices.add(localDevice);
        for (XmppDevice device : rosterDevices) {
            switch (device.pairingGroup) {
                case myDevices:
                    devices.add(device);
                    break;

                case others:
                    otherDevices.add(device);
                    break;
            }
        }

        ArrayList<PairedDevicesGroup> groups = new ArrayList<>();
        groups.add(new PairedDevicesGroup(pairingGroup, devices));
        if(! otherDevices.isEmpty()) {
            // The others group appears only when it has devices.
            groups.add(new PairedDevicesGroup(PairingGroup.others, otherDevices));
        }

        return groups;
    }

    /**
     * Calls removeDeviceFromFamily with the device's jid username. The password is sent only when
     * it is given.
     */
    public final void removeDevice(@Nonnull final XmppDevice device, @Nullable String accountPassword, @Nonnull final RemoveDeviceCallback callback) {

        // The result and any error reach the caller's callback through this wrapper. A removal
        // keeps the password it was made with; a failure clears it.
        RemoveDeviceCallback resultCallback = new RemoveDeviceCallback() {
            @Override
            public void onError(@Nonnull RemoveDeviceError error) {
                callback.onError(error);
                pendingRemovalLogin = null;
            }

            @Override
            public void onResult(boolean result) {
                pendingRemovalLogin = accountPassword;
                callback.onResult(result);
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        params.put("xmppLogin", device.jid.getLogin());

        if (accountPassword != null) {
            params.put("password", accountPassword);
        }

        // A wrong account password (Parse code 101) is told apart from other failures.
        ParseCloud.callFunction("removeDeviceFromFamily", params, (result, e) -> {
            if (e != null) {
                resultCallback.onError(e.getCode() == 101 ? RemoveDeviceError.INCORRECT_PASSWORD : RemoveDeviceError.FAILED);
            } else {
                resultCallback.onResult(result.optBoolean("result"));
            }
        }, true);
    }

    public interface Listener {
        void onGroupsChanged(ArrayList<PairedDevicesGroup> groups);
    }

    /**
     * Only detaches from the roster.
     */
    @Override
    public void release() {
        roster.listeners.removeListener(rosterListener);
    }

}
