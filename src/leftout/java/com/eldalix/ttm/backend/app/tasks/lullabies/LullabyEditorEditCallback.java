package com.eldalix.ttm.backend.app.tasks.lullabies;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.model.DbLullaby;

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

        // A failed audio write is only printed; the sync and the completion callback still run.
        try {
            LullabiesUtils.writeAudioFile(lullaby, editor.parseFile.data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MonitorComm.eventBus.a(CloudAccountSyncItem.LULLABIES.getUpdateNotification());
        CloudAccountSyncManager.instance.sendSyncRequest(CloudAccountSyncItem.LULLABIES);

        // A null exception reports that the edit completed.
        callback.onError(null);
    }
}
