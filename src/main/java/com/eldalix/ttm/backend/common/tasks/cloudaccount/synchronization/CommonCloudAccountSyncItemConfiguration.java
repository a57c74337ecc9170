package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountSynchronizationProvider;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountSynchronizedNotification;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import pb.PbComm;

/**
 * Which items the cloud account syncs and the provider that syncs each, keyed by the item's key.
 * This base syncs the cloud account itself; an app's subclass adds its own items. The app sets
 * {@link #instance} at start, before the sync manager is created.
 */
public class CommonCloudAccountSyncItemConfiguration {

    public static final CloudAccountSyncItem CLOUD_ACCOUNT = new CloudAccountSyncItem(
            "cloudAccount",
            PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.CLOUD_ACCOUNT,
            new CloudAccountSynchronizedNotification()
    );

    /**
     * The account's cloud settings, which CloudSettings syncs itself; the sync manager only tells
     * the other devices when they changed.
     */
    public static final CloudAccountSyncItem CLOUD_SETTINGS = new CloudAccountSyncItem(
            "cloudSettings",
            PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.CLOUD_SETTINGS,
            new Object()
    );

    public static CommonCloudAccountSyncItemConfiguration instance = new CommonCloudAccountSyncItemConfiguration();

    public ImmutableList.Builder<CloudAccountSyncItem> createSyncItemsBuilder() {
        ImmutableList.Builder<CloudAccountSyncItem> builder = ImmutableList.builder();
        builder.add(CLOUD_ACCOUNT);
        return builder;
    }

    public ImmutableMap.Builder<String, SynchronizationProvider> createSynchronizationProvidersBuilder() {
        ImmutableMap.Builder<String, SynchronizationProvider> builder = ImmutableMap.builder();
        builder.put(CLOUD_ACCOUNT.key, new CloudAccountSynchronizationProvider());
        return builder;
    }

    public ImmutableList<CloudAccountSyncItem> getSyncItems() {
        return createSyncItemsBuilder().build();
    }
}
