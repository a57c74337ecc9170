/*
 * Handles the HTTP reply to a URL test for an ActivityLogFileUrlTask. A 206 Partial Content reply
 * reports success. Any other code schedules another test on the task's retry timer until the retry
 * limit is reached, and then reports failure.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;

import java.net.HttpURLConnection;
import java.net.URL;

public final class UrlTestResponseCallback implements CallbackWithHttpResponse {
    public final ActivityLogFileUrlTask.TestUrlCallback callback;
    public final ActivityLogFileUrlTask task;
    public final URL url;

    public UrlTestResponseCallback(ActivityLogFileUrlTask.TestUrlCallback callback, ActivityLogFileUrlTask task, URL url) {
        this.task = task;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onResponse(HttpResponse httpResponse) {
        // A cancelled task gets no callback, and its retry timer is left untouched.
        if (task.cancelled) {
            return;
        }
        final int code = httpResponse.code;

        if (code == HttpURLConnection.HTTP_PARTIAL) {
            callback.onTested(true);
            task.retryTimer.release();
        } else {
            // retryCount rises by one for each failed reply, and the delay comes from the task's
            // retry strategy. At 7 it becomes 8 and one more retry is scheduled. The next failure
            // finds 8 not below 8 and reports false.
            if (task.retryCount < 8) {
                task.retryCount++;
                final long delayMs = task.retryStrategy.getDelay(task.retryCount);
                task.retryTimer.schedule(new UrlTestRetryRunnable(callback, task, url), delayMs, false, false);
                task.retryTimer.start();
            } else {
                callback.onTested(false);
                task.retryTimer.release();
            }
        }
    }
}
