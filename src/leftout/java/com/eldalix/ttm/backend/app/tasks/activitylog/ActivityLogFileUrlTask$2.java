/*
 * Adapts a signed-URL cloud code callback to an ActivityLogFileUrlTask.Callback, forwarding errors
 * and URLs unchanged. The task argument is not kept.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import java.net.URL;

public class ActivityLogFileUrlTask$2 implements ActivityLogCloudCode.GetSignedUrlCallback {
    public final ActivityLogFileUrlTask.Callback callback;

    public ActivityLogFileUrlTask$2(ActivityLogFileUrlTask task, ActivityLogFileUrlTask.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        this.callback.onError(e);
    }

    @Override
    public void onSuccess(URL url) {
        this.callback.onSuccess(url);
    }
}
