/*
 * Keeps cloud-account items in step across the account's devices. A local change is announced by
 * broadcasting a CloudAccountSyncMessage to the roster. Such messages posted on
 * MonitorComm.eventBus are mapped back to items, whose providers then run one at a time on a
 * serial queue. A provider that succeeds has its item's update notification posted on the event
 * bus and its item confirmed to the server through the confirmItemSync cloud function. A failure
 * goes to the registered listeners, and each return to the foreground asks the server for this
 * device's sync state.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization;

import callbacks.CloudCodeCallbackAdapter;

import cloudsync.ItemSyncedCallback;
import cloudsync.SyncResultCallback;

import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.tasks.devices.DevicesCloudCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class CloudAccountSyncManager implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(CloudAccountSyncManager.class, LogLevel.DEFAULT.level);

    public final Roster roster;

    /**
     * Keyed by each item's server key, since syncItem looks providers up by item.key.
     */
    public final Map<String, SynchronizationProvider> providers;

    /**
     * Runs the enqueued providers one after another; its listener turns each outcome into events.
     */
    public final SerialOperationQueue<Object, SynchronizationProvider> operationQueue;

    /**
     * Built eagerly when the class loads, so AppSession and its XMPP client must already exist, as
     * the constructor reads the roster from them.
     */
    public static final CloudAccountSyncManager instance = new CloudAccountSyncManager();

    public final MulticastListener<CloudAccountSyncManagerListener> listeners = new MulticastListener<>();

    public CloudAccountSyncManager() {
        roster = AppSession.getInstance().xmppClient.roster;

        // Every configured item has a provider here. The missing-provider branch in syncItem is
        // reached only if an item is added without registering one.
        providers = CommonCloudAccountSyncItemConfiguration.instance.createSynchronizationProvidersBuilder().build();

        // Registering makes handleCloudAccountSyncMessage receive sync messages posted on this
        // bus.
        MonitorComm.eventBus.register(this);

        operationQueue = new SerialOperationQueue<>(false);
        operationQueue.listener = new SerialOperationQueue.OperationQueueListener<Object, SynchronizationProvider>() {
            @Override
            public void onQueueEmpty() {
            }

            @Override
            public void onTaskFailed(SynchronizationProvider provider, Exception error) {
                // A failed task reaches only the listeners; no confirmItemSync call is made for
                // it.
                listeners.dispatch(listener -> listener.onItemFailed(provider.getSyncItem(), error));
            }

            @Override
            public void onTaskSucceeded(SynchronizationProvider provider, Object result) {
                // Local subscribers are told of the new data before the server is told the item is
                // synced.
                MonitorComm.eventBus.post(provider.getSyncItem().getUpdateNotification());
                confirmItemSync(provider.getSyncItem());
            }
        };

        // Coming back to the foreground checks with the server which items this device lacks.
        AppFocus.getInstance().addFocusStateListener(state -> {
            if (state == AppFocus.State.FOREGROUND) {
                fetchSyncState();
            }
        });
    }

    public void sendSyncRequest(CloudAccountSyncItem item) {
        roster.broadcastMessage(new CommonMessages.CloudAccountSyncMessage(item.getPbValue()));
    }

    /**
     * The item was changed on the server from this device: the account's other devices are told.
     */
    public void itemChanged(CloudAccountSyncItem item) {
        sendSyncRequest(item);
    }

    /**
     * Queues the item's provider with the given callback. Without a provider it logs, reports
     * onItemFailed to the listeners and returns without calling the callback.
     */
    public void syncItem(@Nonnull CloudAccountSyncItem item, @Nullable ErrorCallback callback) {
        SynchronizationProvider provider = providers.get(item.key);
        if (provider == null) {
            logger.warning("No synchronization provider for " + item.key);
            listeners.dispatch(listener -> listener.onItemFailed(item, new CloudAccountSyncManagerException("No synchronization provider for " + item.key)));
            return;
        }
        operationQueue.enqueue(provider, callback);
    }

    /**
     * The callback gets null on success or the first error. The listener is added before any item
     * is queued, so no outcome is missed. It fires on the first onItemSynced seen while the queue
     * size is 0, or on any onItemFailed, then removes itself. It reacts to every item's events,
     * not only those in the list. With A and B queued, A syncing leaves size 1 and nothing
     * happens; B syncing leaves 0 and the callback gets null.
     */
    public final void syncItems(@Nonnull ArrayList<CloudAccountSyncItem> items, @Nullable final ErrorCallback callback) {
        if (callback != null) {
            if (items.isEmpty()) {
                // An empty batch completes at once, as no listener event would ever arrive for it.
                callback.onError(null);
                return;
            }

            CloudAccountSyncManagerListener listener = new CloudAccountSyncManagerListener() {
                @Override
                public void onItemSynced(CloudAccountSyncItem item) {
                    if (operationQueue.size() == 0) {
                        callback.onError(null);
                        listeners.removeListener(this);
                    }
                }

                @Override
                public void onItemFailed(CloudAccountSyncItem item, Exception error) {
                    callback.onError(error);
                    listeners.removeListener(this);
                }
            };
            listeners.addListener(listener);
        }

        for (CloudAccountSyncItem item : items) {
            syncItem(item, null);
        }
    }

    /**
     * Tells the server this device now has the item, sending its server value and the XMPP
     * username when one is known.
     */
    private void confirmItemSync(@Nonnull final CloudAccountSyncItem item) {
        final String xmppLogin = XmppLoginManager.getInstance().getUsername();
        final ItemSyncedCallback callback = new ItemSyncedCallback(this, item);

        final ImmutableMap.Builder<String, Object> params = ImmutableMap.builder();
        params.put("item", item.getServerValue());
        // Guava's ImmutableMap rejects null values, so a missing login is left out.
        if (xmppLogin != null) {
            params.put("xmppLogin", xmppLogin);
        }

        ParseCloud.callFunction("confirmItemSync", params.build(), new SyncResultCallback(callback, 5), true);
    }

    public void fetchSyncState() {
        // Nothing is asked unless both an XMPP account and a cloud user are present.
        if (!XmppLoginManager.getInstance().hasValidAccount() || !CloudAccount.hasCurrentUser()) {
            return;
        }

        final String xmppLogin = XmppLoginManager.getInstance().getUsername();
        final CloudCodeCallbackAdapter syncStateCallback = new CloudCodeCallbackAdapter(this);

        // The login is sent only when non-null, for the same ImmutableMap reason as in
        // confirmItemSync.
        ParseCloud.callFunction("getSyncState",
                xmppLogin == null ? ImmutableMap.<String, Object>of() : ImmutableMap.<String, Object>of("xmppLogin", xmppLogin),
                new CloudCodeCallbackAdapter(syncStateCallback), true);
    }

    @Subscribe
    public void handleCloudAccountSyncMessage(CommonMessages.CloudAccountSyncMessage message) {
        // ALL queues every configured item; any other value maps to one item, and a value with no
        // configured item is ignored.
        if (message.getItem() == PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.ALL) {
            for (CloudAccountSyncItem syncItem : CommonCloudAccountSyncItemConfiguration.instance.getSyncItems()) {
                syncItem(syncItem, null);
            }
            return;
        }

        final CloudAccountSyncItem syncItem = CloudAccountSyncItem.fromPbValue(message.getItem());
        if (syncItem != null) {
            syncItem(syncItem, null);
        }
    }

    @Override
    public void release() {
        listeners.release();
    }

    public interface CloudAccountSyncManagerListener {
        void onItemSynced(CloudAccountSyncItem item);

        void onItemFailed(CloudAccountSyncItem item, Exception error);
    }

    public static class CloudAccountSyncManagerException extends Exception {
        public CloudAccountSyncManagerException(String description) {
            super(description);
        }
    }
}
