/*
 * Once a library lullaby's download URL arrives, sends a GET request through the library's
 * HttpClient; LullabyDownloadCallback receives the response along with the lullaby and the final
 * callback. URL errors go straight to that callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;


public class LullabiesLibraryUrlCallback implements LullabiesCloudCode.GetLullabyUrlCallback {

    public final LullabiesLibrary library;
    public final ParseLibraryLullaby lullaby;
    public final ErrorCallback callback;

    public LullabiesLibraryUrlCallback(LullabiesLibrary library, ErrorCallback callback, ParseLibraryLullaby lullaby) {
        this.library = library;
        this.callback = callback;
        this.lullaby = lullaby;
    }

    @Override
    public void onSuccess(String url) {
        HttpRequest request = new HttpRequest(url, "GET");
        LullabyDownloadCallback downloadCallback = new LullabyDownloadCallback(callback, lullaby);

        library.httpClient.send(request, downloadCallback);
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }
}
