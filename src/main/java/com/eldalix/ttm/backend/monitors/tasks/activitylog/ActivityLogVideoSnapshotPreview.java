/*
 * Pairs a photo activity log event model with thumbnail bytes, both kept as given in public
 * mutable fields.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.PhotoActivityLogEventModel;

import javax.annotation.Nonnull;

public class ActivityLogVideoSnapshotPreview {
    public PhotoActivityLogEventModel event;
    public byte[] thumbnail;

    public ActivityLogVideoSnapshotPreview(@Nonnull PhotoActivityLogEventModel manualPhotoActivityLogEventModel, @Nonnull byte[] thumbnail) {
        this.event = manualPhotoActivityLogEventModel;
        this.thumbnail = thumbnail;
    }
}
