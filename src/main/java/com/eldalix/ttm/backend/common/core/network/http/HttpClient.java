/*
 * Wraps the platform HTTP client, created by reflection as a lazily built singleton, and routes
 * every response through one table of pending callbacks. Each send method first stores the
 * caller's callback in activeRequests keyed by the request, then passes the delegate a callback
 * that calls onResponse, which removes the entry and runs the stored callback.
 */
package com.eldalix.ttm.backend.common.core.network.http;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Low level Http client.
 * <p>
 * Does simple request->response communication.
 */
public class HttpClient implements IHttpClient {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed client
     * to other threads.
     */
    public static volatile HttpClient instance = null;
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger LOG = TMLog.getLogger(HttpClient.class, logLevel.level);

    public final IHttpClient delegate;
    /**
     * HttpRequest does not override equals or hashCode, so entries are keyed by object identity;
     * sending the same request object again before its response arrives replaces the earlier
     * callback.
     */
    public final ConcurrentHashMap<HttpRequest, CallbackWithHttpResponse> activeRequests = new ConcurrentHashMap<>();

    public HttpClient(IHttpClient delegate) {
        this.delegate = delegate;
    }

    /**
     * Lazily creates the singleton from the platform client class. A failed instantiation throws
     * RuntimeException with the original cause.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    CommonPlatformClasses platformClasses = CommonPlatformClasses.getInstance();
                    Objects.requireNonNull(platformClasses);
                    IHttpClient client;
                    try {
                        client = platformClasses.httpClientClass.newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    instance = new HttpClient(client);
                }
            }
        }
        return instance;
    }

    /**
     * Sends request to endpoint with given HttpRequest parameters.
     */
    @Override
    public void httpUploadFileAsync(@Nonnull HttpRequest request, @Nonnull byte[] data, CallbackWithHttpResponse callback) {
        // A null callback is replaced by a no-op because ConcurrentHashMap refuses null values;
        // storing before the delegate call lets a response delivered synchronously find its entry.
        activeRequests.put(request, callback != null ? callback : response -> { });
        delegate.httpUploadFileAsync(request, data, response -> onResponse(request, response));
    }

    @Override
    public void httpDownloadFileAsync(@Nonnull HttpRequest request, CallbackWithHttpResponse callback) {
        activeRequests.put(request, callback != null ? callback : response -> { });
        delegate.httpDownloadFileAsync(request, response -> onResponse(request, response));
    }

    @Override
    public void httpRequestAsync(@Nonnull HttpRequest request, @Nonnull CallbackWithHttpResponse callback) {
        activeRequests.put(request, callback != null ? callback : response -> { });
        delegate.httpRequestAsync(request, response -> onResponse(request, response));
    }

    @Override
    public void httpRequest(@Nonnull HttpRequest request, @Nonnull CallbackWithHttpResponse callback) {
        activeRequests.put(request, callback != null ? callback : response -> { });
        delegate.httpRequest(request, response -> onResponse(request, response));
    }

    /**
     * Not part of IHttpClient. Sends the request with its own body, if any, through httpRequestAsync.
     */
    public void send(@Nonnull HttpRequest request, @Nonnull CallbackWithHttpResponse callback) {
        // Unlike the other senders, callback is stored as given, so it must be non-null.
        activeRequests.put(request, callback);
        delegate.httpRequestAsync(request, response -> onResponse(request, response));
    }

    public final void onResponse(@Nonnull HttpRequest request, @Nonnull HttpResponse response) {
        if (logLevel.isVerbose()) {
            LOG.fine("Active requests (before): " + this.activeRequests);
        }
        // Removing before invoking means each stored callback runs at most once, even if the
        // delegate responds twice.
        CallbackWithHttpResponse callback = this.activeRequests.remove(request);
        if (callback != null) {
            callback.onResponse(response);
            if (logLevel.isVerbose()) {
                LOG.fine("Active requests (after): " + this.activeRequests);
            }
        } else {
            LOG.warning("No response in request table (should not happen): " + request);
        }
    }

}
