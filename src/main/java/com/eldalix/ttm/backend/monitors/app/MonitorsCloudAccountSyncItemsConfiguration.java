/*
 * Extends the common cloud sync configuration with three monitors items: avatars, commands and
 * lullabies. Each item ties a string key to a protobuf sync enum value and a change notification.
 * The list builder adds them after the parent's items, avatars always and the other two only when
 * their feature flags in MonitorsConfiguration are on. The provider builder maps all three keys to
 * their synchronization providers unconditionally, so a provider exists even for an item left out
 * of the list.
 */
package com.eldalix.ttm.backend.monitors.app;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsDidChangeNotification;
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarsSynchronizationProvider;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsDidChangeNotification;
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsSynchronizationProvider;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDidChangeNotification;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesSynchronizationProvider;

import pb.PbComm;

public class MonitorsCloudAccountSyncItemsConfiguration extends CommonCloudAccountSyncItemConfiguration {

    static {
        TMLog.getLogger(MonitorsCloudAccountSyncItemsConfiguration.class, LogLevel.DEFAULT.level);
    }

    /**
     * The key given here is what the provider map is indexed by, so items and their providers are
     * matched through this string.
     */
    public static final CloudAccountSyncItem avatarsSyncItem = new CloudAccountSyncItem(
            "avatars",
            PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.AVATARS,
            new AvatarsDidChangeNotification()
    );

    public static final CloudAccountSyncItem commandsSyncItem = new CloudAccountSyncItem(
            "commands",
            PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.COMMANDS,
            new CommandsDidChangeNotification()
    );

    public static final CloudAccountSyncItem lullabiesSyncItem = new CloudAccountSyncItem(
            "lullabies",
            PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.LULLABIES,
            new LullabiesDidChangeNotification()
    );

    @Override
    public final ImmutableList.Builder<CloudAccountSyncItem> createSyncItemsBuilder() {
        // MonitorsConfiguration's shared instance must already be set when this runs, since its
        // flags are read directly.
        MonitorsConfiguration config = MonitorsConfiguration.getInstance();

        ImmutableList.Builder<CloudAccountSyncItem> builder = super.createSyncItemsBuilder();
        builder.add(avatarsSyncItem);
        // The order is parent items, then avatars, lullabies and commands; for example,
        // lullabiesEnabled true and commandsEnabled false gives the parent items plus avatars and
        // lullabies.
        if (config.lullabiesEnabled) {
            builder.add(lullabiesSyncItem);
        }
        if (config.commandsEnabled) {
            builder.add(commandsSyncItem);
        }
        return builder;
    }

    @Override
    public final ImmutableMap.Builder<String, SynchronizationProvider> createSynchronizationProvidersBuilder() {
        // Guava's build() rejects duplicate keys, so these three keys must not also be put by the
        // parent's builder.
        ImmutableMap.Builder<String, SynchronizationProvider> builder = super.createSynchronizationProvidersBuilder();
        builder.put(MonitorsCloudAccountSyncItemsConfiguration.avatarsSyncItem.key, new AvatarsSynchronizationProvider());
        builder.put(commandsSyncItem.key, new CommandsSynchronizationProvider());
        builder.put(lullabiesSyncItem.key, new LullabiesSynchronizationProvider());
        return builder;
    }
}
