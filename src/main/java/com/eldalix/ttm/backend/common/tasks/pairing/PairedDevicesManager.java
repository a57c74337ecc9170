package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.dao.DevicesDao;
import com.eldalix.ttm.backend.common.database.model.BaseDbDevice;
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

    /** The level the manager logs at, as its callbacks read it. */
    public static final int LOG_LEVEL = LogLevel.info.level.intValue();

    static {
        TMLog.getLogger(PairedDevicesManager.class, LogLevel.info.level);
    }

    public final Roster roster = AppSession.getInstance().xmppClient.roster;
    public final WeakMainThreadListener<Listener> listeners = new WeakMainThreadListener<>();
    // need to update if any roster updates
    public final RosterChangedListener rosterListener = () -> listeners.notifyListeners(listener -> listener.onGroupsChanged(getGroups()));
    public String pendingRemovalLogin = null;
    /** The devices' stored rows (the names the user gave them), under the names its callers use. */
    public final DevicesDao devicesDao = new DevicesDao();
    public final DevicesDao deviceDatabase = devicesDao;
    public final DevicesDao deviceRepository = devicesDao;
    /** The paired devices (the roster's); its listeners hear of each change of the roster. */
    public final DeviceList deviceList = new DeviceList();
    /** The screen's observer of the list (held strongly here; listeners keeps it weakly). */
    public final ObserverHolder observerHolder = new ObserverHolder();
    /** The groups as last loaded by reloadDevices(). */
    public ArrayList<PairedDevicesGroup> groups = new ArrayList<>();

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
        default void onGroupsChanged(ArrayList<PairedDevicesGroup> groups) {
            onPairedDevicesChanged();
        }

        void onPairedDevicesChanged();
    }

    /** The account password a removal was last confirmed with; a failed removal clears it. */
    @Nullable
    public String getPassword() {
        return pendingRemovalLogin;
    }

    @Nullable
    public String getCachedCredentials() {
        return pendingRemovalLogin;
    }

    public void reloadDevices() {
        groups = getGroups();
    }

    @Nonnull
    public ArrayList<PairedDevicesGroup> deviceGroups() {
        reloadDevices();
        return groups;
    }

    /**
     * Removes one of this family's devices: the cloud takes it out of the family (with the account
     * password where one is given); PasswordRemovalCallback then tells the device and drops its
     * stored row, or reports the error.
     */
    public final void removeDevice(@Nonnull RemoveDeviceCallback callback, @Nonnull XmppDevice device, @Nullable String accountPassword) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("xmppLogin", device.jid.getLogin());
        if (accountPassword != null) {
            params.put("password", accountPassword);
        }
        // The cloud answers false (no error) when it kept the device: nothing more happens then.
        PasswordRemovalCallback removal = new PasswordRemovalCallback(this, device, callback);
        ParseCloud.callFunction("removeDeviceFromFamily", params, (result, e) -> {
            if (e == null && result != null && !result.optBoolean("result", true)) {
                callback.onResult(false);
            } else {
                removal.onParseError(e);
            }
        }, true);
    }

    /** Stores the name the user gave the device; the list shows it from then on. */
    public final void renameDevice(@Nonnull XmppDevice device, @Nonnull String name, @Nonnull ErrorCallback callback) {
        BaseDbDevice row = devicesDao.findByJid(device.jid.getLogin());
        if (row == null) {
            row = new BaseDbDevice();
            row.set(BaseDbDevice.xmppLogin, device.jid.getLogin());
        }
        row.set(BaseDbDevice.customName, name);
        boolean saved = devicesDao.database.persist(row);
        device.name = name;
        listeners.notifyListeners(listener -> listener.onPairedDevicesChanged());
        callback.onError(saved ? null : new IllegalStateException("device name not stored"));
    }

    /** The roster's devices; a listener added here hears (with no error) of each roster change. */
    public class DeviceList {
        public final ArrayList<RosterChangedListener> added = new ArrayList<>();

        public ArrayList<XmppDevice> getDevices() {
            return roster.devices;
        }

        public void addListener(ErrorCallback callback) {
            RosterChangedListener listener = () -> callback.onError(null);
            added.add(listener);
            roster.listeners.addListener(listener);
        }
    }

    public class ObserverHolder {
        @Nullable
        public Listener observer;

        public void setObserver(@Nullable Listener observer) {
            this.observer = observer;
            listeners.setListener(observer);
        }
    }

    /**
     * Only detaches from the roster.
     */
    @Override
    public void release() {
        roster.listeners.removeListener(rosterListener);
        for (RosterChangedListener listener : deviceList.added) {
            roster.listeners.removeListener(listener);
        }
    }

}
