package com.eldalix.ttm.backend.app.tasks.activitylog;

import javax.annotation.Nonnull;

/**
 * Delivers a resolved URL string or an error. ShareFileTask$1 starts a download when it succeeds.
 */
public interface GetUrlCallback {
    void onSuccess(@Nonnull String url);

    void onError(@Nonnull Exception e);

}
