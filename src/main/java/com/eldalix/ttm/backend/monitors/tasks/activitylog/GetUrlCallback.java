package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import javax.annotation.Nonnull;

/**
 * Delivers a resolved URL string or an error. ShareFileUrlCallback starts a download when it succeeds.
 */
public interface GetUrlCallback {
    void onUrlReceived(@Nonnull String url);

    void onError(@Nonnull Exception e);

}
