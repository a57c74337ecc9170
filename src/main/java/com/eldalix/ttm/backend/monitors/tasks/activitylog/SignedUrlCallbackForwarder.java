/*
 * Adapts cloud code signing results to ActivityLogFileUrlTask.Callback, passing each URL or error
 * on unchanged and without any cancellation check.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.net.URL;

class SignedUrlCallbackForwarder implements ActivityLogCloudCode.GetSignedUrlCallback {
    public final ActivityLogFileUrlTask.Callback callback;

    public SignedUrlCallbackForwarder(ActivityLogFileUrlTask.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(Exception error) {
        callback.onFailure(error);
    }

    @Override
    public final void onUrlReceived(URL url) {
        callback.onSignedUrl(url);
    }
}
