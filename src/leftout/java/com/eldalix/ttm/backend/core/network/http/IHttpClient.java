package com.eldalix.ttm.backend.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ObjectiveCName fixes the selector names used by the Objective-C translation.
 */
public interface IHttpClient {

    @ObjectiveCName("sendWithRequest:rawBytes:callback:")
    void send(@Nonnull HttpRequest request, @Nonnull byte[] rawBytes, CallbackWithHttpResponse callback);

    /**
     * Unlike send, rawBytes may be null.
     */
    @ObjectiveCName("sendWithOptionalBody:body:callback:")
    void sendWithOptionalBody(@Nonnull HttpRequest request, @Nullable byte[] rawBytes, CallbackWithHttpResponse callback);

    @ObjectiveCName("sendSimple:callback:")
    void sendSimple(@Nonnull HttpRequest request, CallbackWithHttpResponse callback);

}
