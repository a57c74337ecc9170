/*
 * Obtains a signed URL for an activity log file on a background thread and can check that the URL
 * answers before it is used. fetchSignedUrl runs an ActivityLogRequestRunnable for this task. The
 * callback wrappers drop results once cancel has set the cancelled flag. cancel also stops and
 * releases the retry timer, and a fetch after cancel does nothing.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.network.NetworkRetryHelper;
import com.eldalix.ttm.backend.common.core.network.http.CustomRetryStrategy;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.common.core.system.DefinedThreads;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;

import java.net.URL;

public class ActivityLogFileUrlTask implements Cancellable {
    public final String userIdentifier;
    public final String fileExtension;
    /**
     * Read by fetchSignedUrl and by CancellableUrlCallback; once it is true, no further results
     * are passed on.
     */
    public boolean cancelled = false;

    public int retryCount = 0;
    public final CustomRetryStrategy retryStrategy = new CustomRetryStrategy(NetworkRetryHelper::getDelay);
    public final SmartTimer retryTimer = new SmartTimer("ActivityLogFileUrlTask.retryTimer");

    public ActivityLogFileUrlTask(String userIdentifier, String fileExtension) {
        this.userIdentifier = userIdentifier;
        this.fileExtension = fileExtension;
    }

    public final void fetchSignedUrl(Callback callback) {
        if (cancelled) {
            return;
        }

        // The request runs off the caller's thread, and its result arrives later through the
        // callback.
        DefinedThreads.backgroundExecutor.execute(new ActivityLogRequestRunnable(this, 1, callback));
    }

    // Requests only the first byte to check that the URL is reachable
    public final void testUrl(URL url, TestUrlCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "GET";
        httpRequest.headers.put("Range", "bytes=0-0");
        httpRequest.url = url.toString();

        // The outcome reaches callback through UrlTestResponseCallback, which is also given this
        // task and the URL.
        httpClient.send(httpRequest, new UrlTestResponseCallback(callback, this, url));
    }

    @Override
    public final void cancel() {
        cancelled = true;
        retryTimer.stopIfRunning();
        // The timer is released, not just stopped, so it must not be used after cancel.
        retryTimer.release();
    }

    /** A CancellableUrlCallback of this task; onError is its onFailure. */
    public class ErrorForwardingCallback extends CancellableUrlCallback {
        public ErrorForwardingCallback(Callback callback) {
            super(ActivityLogFileUrlTask.this, callback);
        }

        public final void onError(Exception error) {
            onFailure(error);
        }
    }

    /** Hands cloud code results to the callback as SignedUrlCallbackForwarder does. */
    public static class SignedUrlCallbackAdapter extends SignedUrlCallbackForwarder {
        public SignedUrlCallbackAdapter(Callback callback) {
            super(callback);
        }
    }

    /**
     * Receives either a signed URL or the failure that prevented one.
     */
    public interface Callback {
        void onSignedUrl(URL signedUrl);
        void onFailure(Exception error);
    }

    public interface TestUrlCallback {
        void onTested(boolean success);
    }
}
