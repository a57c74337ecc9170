/*
 * Wraps a caller's callback for an ActivityLogFileUrlTask and drops results once the task is
 * cancelled. Errors are forwarded, and a URL is first checked with testUrl, whose result goes to a
 * LogInWithOtpCallback built from the caller's callback and the URL.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import java.net.URL;

import login.LogInWithOtpCallback;

public class ActivityLogFileUrlTask$1 implements ActivityLogFileUrlTask.Callback {
    public final ActivityLogFileUrlTask task;
    public final ActivityLogFileUrlTask.Callback callback;

    public ActivityLogFileUrlTask$1(ActivityLogFileUrlTask task, ActivityLogFileUrlTask.Callback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override // com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogFileUrlTask.Callback
    public void onError(Exception e) {
        // Cancellation is checked when the result arrives, so late results reach no one.
        if (this.task.cancelled) {
            return;
        }
        this.callback.onError(e);
    }

    @Override // com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogFileUrlTask.Callback
    public void onSuccess(URL url) {
        ActivityLogFileUrlTask task = this.task;
        if (task.cancelled) {
            return;
        }
        ActivityLogFileUrlTask.Callback callback = this.callback;
        task.testUrl(url, new LogInWithOtpCallback(callback, url));
    }
}
