package com.eldalix.ttm.backend.common.tasks.devices;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.DeviceSyncState;

import javax.annotation.Nullable;

public class DevicesCloudCode {

    public interface GetSyncStateCallback {
        /**
         * Both arguments may be null; the annotations allow either value missing.
         */
        void onSyncStateResult(@Nullable DeviceSyncState syncState, @Nullable Exception exception);
    }
}
