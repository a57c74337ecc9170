package cloudsync;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;

import javax.annotation.Nullable;

/**
 * The end of confirmItemSync: the item counts as synced once the server has answered, whatever
 * the answer, and the sync manager's listeners hear it.
 */
public final class ItemSyncedCallback implements ErrorCallback {
    public final CloudAccountSyncManager manager;
    public final CloudAccountSyncItem item;

    public ItemSyncedCallback(CloudAccountSyncManager manager, CloudAccountSyncItem item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    public void onError(@Nullable Exception e) {
        manager.listeners.dispatch(listener -> listener.onItemSynced(item));
    }
}
