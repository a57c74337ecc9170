package com.eldalix.ttm.backend.common.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ObjectiveCName fixes the selector names used by the Objective-C translation.
 */
public interface IHttpClient {

    /**
     * Sends data as the raw request body.
     */
    @ObjectiveCName("sendWithRequest:rawBytes:callback:")
    void httpUploadFileAsync(@Nonnull HttpRequest request, @Nonnull byte[] data, @Nullable CallbackWithHttpResponse callback);

    /**
     * The response carries the body as bytes.
     */
    @ObjectiveCName("downloadWithRequest:callback:")
    void httpDownloadFileAsync(@Nonnull HttpRequest request, @Nullable CallbackWithHttpResponse callback);

    /**
     * Sends request.body, if any, as JSON; the response carries the body as text.
     */
    @ObjectiveCName("sendWithOptionalBody:callback:")
    void httpRequestAsync(@Nonnull HttpRequest request, @Nullable CallbackWithHttpResponse callback);

    @ObjectiveCName("sendSimple:callback:")
    void httpRequest(@Nonnull HttpRequest request, @Nullable CallbackWithHttpResponse callback);

}
