/*
 * Re-runs the task's URL test with the same URL and callback when the retry timer fires, while the
 * retry count stays on the task between attempts.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.net.URL;

public final class UrlTestRetryRunnable implements Runnable {
    public final ActivityLogFileUrlTask.TestUrlCallback callback;
    public final ActivityLogFileUrlTask task;
    public final URL url;

    public UrlTestRetryRunnable(ActivityLogFileUrlTask.TestUrlCallback callback, ActivityLogFileUrlTask task, URL url) {
        this.task = task;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        task.testUrl(url, callback);
    }
}
