/*
 * Handles the HTTP reply for a library lullaby file. A non-200 status is reported as an error;
 * otherwise the body bytes are written to the lullaby's file in the "lullabies" folder and
 * completion is signalled through the ErrorCallback.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;

import java.io.File;

public final class LullabyDownloadCallback implements CallbackWithHttpResponse {
    public final ErrorCallback callback;
    public final ParseLibraryLullaby lullaby;

    public LullabyDownloadCallback(ErrorCallback callback, ParseLibraryLullaby lullaby) {
        this.callback = callback;
        this.lullaby = lullaby;
    }

    @Override
    public final void onResponse(HttpResponse res) {
        // Any status other than exactly 200, including other 2xx codes, is reported as a download
        // failure.
        if (res.code != 200) {
            this.callback.onError(new Exception("Failed to download lullaby file."));
            return;
        }
        byte[] bytes = res.bytes;
        try {
            String fileName = lullaby.getFileName();
            File lullabyFile = FileManager.getInstance().getFile(fileName, "lullabies");
            Files.asByteSink(lullabyFile).write(bytes);
            // A null exception tells the callback the file was saved without error, and a write
            // failure is passed on instead.
            this.callback.onError(null);
        } catch (Exception e) {
            this.callback.onError(e);
        }
    }
}
