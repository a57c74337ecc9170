package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileDownloadCallback;

/**
 * Hands the answer to a Parse file's download to its callback: status 200 delivers the bytes, any
 * other answer is a failed download. The kind tells the request it answers; every kind is handled
 * alike.
 */
public final class ParseHttpResponseHandler implements CallbackWithHttpResponse {
    public final int kind;
    public final IParseFileDownloadCallback callback;

    public ParseHttpResponseHandler(int kind, IParseFileDownloadCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response.code == 200 && response.bytes != null) {
            callback.onSuccess(response.bytes);
        } else {
            callback.onFailure();
        }
    }
}
