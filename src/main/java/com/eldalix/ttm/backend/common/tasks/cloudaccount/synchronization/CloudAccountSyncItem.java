package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Each item pairs the string sent to the server's confirmItemSync call with the protobuf value
 * used in broadcast sync messages. Each item holds one notification instance, and
 * getUpdateNotification always returns that same shared object. The items an app syncs come from
 * its {@link CommonCloudAccountSyncItemConfiguration}.
 */
public class CloudAccountSyncItem {

    public final String key;
    private final PbComm.CloudAccountSyncMessage.CloudAccountSyncItem pbValue;
    private final Object updateNotification;

    public CloudAccountSyncItem(String serverValue, PbComm.CloudAccountSyncMessage.CloudAccountSyncItem pbValue, Object updateNotification) {
        this.key = serverValue;
        this.pbValue = pbValue;
        this.updateNotification = updateNotification;
    }

    /**
     * Returns null for any protobuf value that no item maps to, including ALL, which
     * handleCloudAccountSyncMessage expands itself.
     */
    @Nullable
    public static CloudAccountSyncItem fromPbValue(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem pbValue) {
        for (CloudAccountSyncItem syncItem : CommonCloudAccountSyncItemConfiguration.instance.getSyncItems()) {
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
        for (CloudAccountSyncItem syncItem : CommonCloudAccountSyncItemConfiguration.instance.getSyncItems()) {
            if (syncItem.key.equals(serverValue)) {
                return syncItem;
            }
        }
        return null;
    }

    @Nonnull
    public PbComm.CloudAccountSyncMessage.CloudAccountSyncItem getPbValue() {
        return this.pbValue;
    }

    @Override
    public String toString() {
        return key;
    }

    @Nonnull
    public String getServerValue() {
        return key;
    }

    @Nonnull
    public Object getUpdateNotification() {
        return this.updateNotification;
    }
}
