/*
 * Runs after the audio upload step. A non-null exception is passed straight to the save callback;
 * otherwise it calls a Parse cloud function to store the lullaby. An existing edited lullaby is
 * updated by its server id, while a new one is created with the editor's unique id. Both requests
 * send the name, the audio file as JSON and the recorded length, and route the reply through
 * EditLullabyResultCallback into a LullabyEditorEditCallback.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;

import java.util.HashMap;

public final class LullabyUploadCallback implements ErrorCallback {
    public final LullabyEditor editor;
    public final ErrorCallback callback;

    public LullabyUploadCallback(LullabyEditor lullabyEditor, ErrorCallback saveErrorCallback) {
        this.editor = lullabyEditor;
        this.callback = saveErrorCallback;
    }

    @Override
    public final void onError(Exception exc) {
        LullabyEditor lullabyEditor = this.editor;
        ErrorCallback errorCallback = this.callback;
        // Null means the preceding step succeeded; any other value aborts without calling the
        // server.
        if (exc != null) {
            errorCallback.onError(exc);
            return;
        }

        LullabyEditorEditCallback saveResultCallback = new LullabyEditorEditCallback(lullabyEditor, errorCallback);
        BaseDbLullaby lullaby = lullabyEditor.editedLullaby;
        // When an edited lullaby is present, the save updates its server record; without one, a
        // new record is added below.
        if (lullaby != null) {
            String serverId = lullaby.getServerId();
            String name = lullabyEditor.name;
            // audioFile must already be set by the upload step, since toJSON is called on it
            // without a null check.
            ParseFile parseFile = lullabyEditor.audioFile;
            // Recording length in milliseconds
            long duration = (long) ((int) lullabyEditor.recorder.recordedMillis);
            HashMap<String, Object> params = new HashMap<>();
            params.put("lullabyId", serverId);
            params.put("name", name);
            params.put("audioFile", parseFile.toJSON());
            params.put("duration", Long.valueOf(duration));
            ParseCloud.callFunction("updateRecordLullaby", params, new EditLullabyResultCallback(saveResultCallback, 2), true);
            return;
        }
        String name = lullabyEditor.name;
        ParseFile parseFile = lullabyEditor.audioFile;
        // Same recording length as above.
        long duration = (long) ((int) lullabyEditor.recorder.recordedMillis);
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", lullabyEditor.uniqueId);
        params.put("name", name);
        params.put("audioFile", parseFile.toJSON());
        params.put("duration", Long.valueOf(duration));
        ParseCloud.callFunction("addRecordLullaby", params, new EditLullabyResultCallback(saveResultCallback, 1), true);
    }
}
