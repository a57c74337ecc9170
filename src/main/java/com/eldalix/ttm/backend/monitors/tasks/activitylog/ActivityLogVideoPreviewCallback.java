/*
 * Receives either the requested ActivityLogVideoPreview or the exception that ended the request.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import javax.annotation.Nonnull;

public interface ActivityLogVideoPreviewCallback {
    void onError(@Nonnull Exception exc);

    void onSuccess(@Nonnull ActivityLogVideoPreview activityLogVideoPreview);
}
