/*
 * Handles the cloud reply after a library lullaby is added: the returned lullaby is saved locally,
 * a change notification is posted, an immediate sync is requested, and success is reported as
 * onError(null). Failures are forwarded unchanged.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

public class LullabiesLibraryEditCallback implements LullabiesCloudCode.EditLullabyCallback {

    public final LullabiesLibrary library;
    public final ErrorCallback callback;

    public LullabiesLibraryEditCallback(LullabiesLibrary library, ErrorCallback callback) {
        this.library = library;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ParseLullaby parseLullaby) {
        // Saved before the notification and sync request, so anything reacting to them already
        // finds the row.
        library.dao.saveParseLullaby(parseLullaby);

        // Post notifications about data change
        MonitorComm.eventBus.post(MonitorsCloudAccountSyncItemsConfiguration.lullabiesSyncItem.getUpdateNotification());

        // Immediately synchronize lullaby
        CloudAccountSyncManager.instance.sendSyncRequest(MonitorsCloudAccountSyncItemsConfiguration.lullabiesSyncItem);

        // ErrorCallback signals success with a null error.
        callback.onError(null);
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }

}
