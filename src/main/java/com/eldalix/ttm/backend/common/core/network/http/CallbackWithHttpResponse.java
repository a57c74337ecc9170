package com.eldalix.ttm.backend.common.core.network.http;

import javax.annotation.Nonnull;

public interface CallbackWithHttpResponse {
    void onResponse(@Nonnull HttpResponse response);
}
