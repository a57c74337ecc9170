package com.eldalix.ttm.backend.common.tasks.devices;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.DeviceSyncState;

import java.util.List;

import javax.annotation.Nullable;

public class DevicesCloudCode {

    public interface GetSyncStateCallback {
        /**
         * Both arguments may be null; the annotations allow either value missing.
         */
        void onSyncStateResult(@Nullable DeviceSyncState syncState, @Nullable Exception exception);
    }

    /** The result of setDeviceName (DispatchingCallback kind 28). */
    public interface UpdateDeviceCallback {
        void onSuccess(ParseDevice device);

        void onError(Exception e);
    }

    /** The result of the devices' latest activity (DispatchingCallback's last kind). */
    public interface GetDevicesLatestActivityCallback {
        void onSuccess(List<DeviceLastActivity> activities);

        void onError(Exception e);
    }

    /** When a device was last active: -1 while unknown or online. */
    public static class DeviceLastActivity {
        public final Jid jid;
        public final long time;

        public DeviceLastActivity(Jid jid, long time) {
            this.jid = jid;
            this.time = time;
        }
    }
}
