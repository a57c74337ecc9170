package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;

/**
 * Finishes an edit by storing the server's result locally, then asking other devices to sync.
 */
public class LullabyEditorEditCallback implements LullabiesCloudCode.EditLullabyCallback {

    public final LullabyEditor editor;
    public final ErrorCallback callback;

    public LullabyEditorEditCallback(LullabyEditor editor, ErrorCallback callback) {
        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public void onError(Exception exception) {
        // Server errors go to the caller unchanged.
        callback.onError(exception);
    }

    @Override
    public void onSuccess(ParseLullaby parseLullaby) {
        // The DB record must exist first, because the audio file path is derived from it.
        DbLullaby lullaby = editor.lullabiesDao.saveParseLullaby(parseLullaby);

        // A failed audio write is reported to the caller; the sync and the completion callback do not run.
        // An edit without a new recording has no audio data and keeps the stored file.
        try {
            if (editor.audioFile.data != null) {
                LullabiesUtils.writeAudioFile(lullaby, editor.audioFile.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
            return;
        }

        MonitorComm.eventBus.post(MonitorsCloudAccountSyncItemsConfiguration.lullabiesSyncItem.getUpdateNotification());
        CloudAccountSyncManager.instance.sendSyncRequest(MonitorsCloudAccountSyncItemsConfiguration.lullabiesSyncItem);

        // A null exception reports that the edit completed.
        callback.onError(null);
    }
}
