/*
 * Wraps a caller's URL callback so that nothing is passed on once its ActivityLogFileUrlTask is
 * cancelled, and tests each signed URL through that task before the caller receives it.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.net.URL;

class CancellableUrlCallback implements ActivityLogFileUrlTask.Callback {
    public final ActivityLogFileUrlTask.Callback callback;
    public final ActivityLogFileUrlTask urlTask;

    public CancellableUrlCallback(ActivityLogFileUrlTask urlTask, ActivityLogFileUrlTask.Callback callback) {
        this.urlTask = urlTask;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception error) {
        if (urlTask.cancelled) {
            return;
        }

        callback.onFailure(error);
    }

    @Override
    public final void onSignedUrl(URL signedUrl) {
        if (urlTask.cancelled) {
            return;
        }

        // The URL reaches the caller only after testUrl, through a TestUrlResultCallback created
        // with 0.
        urlTask.testUrl(signedUrl, new TestUrlResultCallback(callback, 0, signedUrl));
    }
}
