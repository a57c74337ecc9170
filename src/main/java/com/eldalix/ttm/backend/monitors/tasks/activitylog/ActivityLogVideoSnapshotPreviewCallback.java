/*
 * Receives either the requested snapshot preview or the exception that ended the request.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import javax.annotation.Nonnull;

public interface ActivityLogVideoSnapshotPreviewCallback {
    void onError(@Nonnull Exception exc);

    void onSuccess(@Nonnull ActivityLogVideoSnapshotPreview activityLogVideoSnapshotPreview);
}
