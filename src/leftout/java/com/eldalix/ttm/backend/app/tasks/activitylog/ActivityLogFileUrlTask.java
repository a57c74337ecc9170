/*
 * Holds the id and name of an activity log file whose URL is being fetched, with retry state, and
 * checks whether a URL answers. cancel() sets the flag that callback wrappers read, then stops and
 * releases the retry timer.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import support.TestUrlHttpCallback;

import com.eldalix.ttm.backend.core.network.http.CustomRetryStrategy;
import com.eldalix.ttm.backend.core.network.http.HttpClient;
import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.http.RetryStrategy;
import com.eldalix.ttm.backend.core.system.SmartTimer;

import java.net.URL;

import retry.RetryIntervals;

public class ActivityLogFileUrlTask implements Cancellable {
    public boolean cancelled = false;
    public final String fileId;
    public final String fileName;
    public final RetryStrategy retryStrategy = new CustomRetryStrategy(RetryIntervals.DEFAULT);
    public final SmartTimer retryTimer = new SmartTimer("ActivityLogFileUrlTask.retryTimer");
    public int retryCount = 0;

    public ActivityLogFileUrlTask(String fileId, String fileName) {
        this.fileId = fileId;
        this.fileName = fileName;
    }

    public final void testUrl(URL url, TestUrlCallback testUrlCallback) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "GET";
        // A single-byte range asks only for the first byte, so reachability is tested without
        // downloading the file.
        httpRequest.headers.put("Range", "bytes=0-0");
        httpRequest.url = url.toString();
        // TestUrlHttpCallback receives this task, the caller's callback and the URL, and reports
        // the outcome through onResult.
        HttpClient.getInstance().sendEmptyBody(httpRequest, new TestUrlHttpCallback(this, testUrlCallback, url));
    }

    @Override // com.eldalix.ttm.backend.app.tasks.activitylog.Cancellable
    public void cancel() {
        this.cancelled = true;
        this.retryTimer.stop();
        this.retryTimer.release();
    }

    public interface Callback {
        void onError(Exception exc);

        void onSuccess(URL url);
    }

    public interface TestUrlCallback {
        void onResult(boolean reachable);
    }
}
