package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import com.eldalix.ttm.backend.app.notifications.AbstractNotification;
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsDidChangeNotification;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountSynchronizedNotification;
import com.eldalix.ttm.backend.app.tasks.commands.CommandsDidChangeNotification;
import com.eldalix.ttm.backend.app.tasks.lullabies.LullabiesDidChangeNotification;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Each item pairs the string sent to the server's confirmItemSync call with the protobuf value
 * used in broadcast sync messages. Each constant holds one notification instance, and
 * getUpdateNotification always returns that same shared object.
 */
public enum CloudAccountSyncItem {
    CLOUD_ACCOUNT("cloudAccount", PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.CLOUD_ACCOUNT, new CloudAccountSynchronizedNotification()),
    AVATARS("avatars", PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.AVATARS, new AvatarsDidChangeNotification()),
    COMMANDS("commands", PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.COMMANDS, new CommandsDidChangeNotification()),
    LULLABIES("lullabies", PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.LULLABIES, new LullabiesDidChangeNotification());

    private final String serverValue;
    private final PbComm.CloudAccountSyncMessage.CloudAccountSyncItem pbValue;
    private final AbstractNotification updateNotification;

    CloudAccountSyncItem(String serverValue, PbComm.CloudAccountSyncMessage.CloudAccountSyncItem pbValue, AbstractNotification updateNotification) {
        this.serverValue = serverValue;
        this.pbValue = pbValue;
        this.updateNotification = updateNotification;
    }

    /**
     * Returns null for any protobuf value that no item maps to, including ALL, which
     * handleCloudAccountSyncMessage expands itself.
     */
    @Nullable
    public static CloudAccountSyncItem fromPbValue(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem pbValue) {
        for (CloudAccountSyncItem syncItem : CloudAccountSyncItem.values()) {
            if (syncItem.pbValue == pbValue) {
                return syncItem;
            }
        }
        return null;
    }

    /**
     * A null or unknown string matches nothing and yields null.
     */
    @Nullable
    public static CloudAccountSyncItem fromServerValue(String serverValue) {
        for (CloudAccountSyncItem syncItem : CloudAccountSyncItem.values()) {
            if (syncItem.serverValue.equals(serverValue)) {
                return syncItem;
            }
        }
        return null;
    }

    @Nonnull
    public PbComm.CloudAccountSyncMessage.CloudAccountSyncItem getPbValue() {
        return this.pbValue;
    }

    @Nonnull
    public String getServerValue() {
        return serverValue;
    }

    @Nonnull
    public AbstractNotification getUpdateNotification() {
        return this.updateNotification;
    }
}
