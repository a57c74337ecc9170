/*
 * Receives the ShareFile to share, or the error that prevented it.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import javax.annotation.Nonnull;

public interface GetShareFileCallback {
    void onSuccess(@Nonnull ShareFile file);

    void onError(@Nonnull Exception e);
}
