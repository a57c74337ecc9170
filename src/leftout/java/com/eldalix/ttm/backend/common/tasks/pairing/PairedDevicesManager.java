package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.app.TTMonitorApp;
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

import callbacks.LogInWithOtpCallback;

import handlers.RosterChangedHandler;

import wrappers.AwakeSleepingHandler;

/**
 * Builds the grouped list of this device and its roster devices. Also removes devices from the
 * family through a cloud function.
 */
public class PairedDevicesManager implements ManualRelease {

    public static final int initialState = 0;

    static {
        TMLog.getLogger(PairedDevicesManager.class, LogLevel.info.level);
    }

    public final Roster roster = AppSession.getInstance().getRoster();
    public final WeakMainThreadListener<Listener> listeners = new WeakMainThreadListener<>();
    public final RosterChangedListener rosterListener = new RosterChangedHandler(this); // need to update if any roster updates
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

        String deviceName = TTMonitorApp.getInstance().getHardwareDevice().getDeviceName();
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

        // The result and any error reach the caller's callback through this wrapper.
        LogInWithOtpCallback resultCallback = new LogInWithOtpCallback(device, callback);

        HashMap<String, Object> params = new HashMap<>();
        params.put("xmppLogin", device.jid.getUsername());

        if (accountPassword != null) {
            params.put("password", accountPassword);
        }

        ParseCloud.callFunction("removeDeviceFromFamily", params, new AwakeSleepingHandler(resultCallback), true);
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
