package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ManualPhotoActivityLogEventModel;

import javax.annotation.Nonnull;

/**
 * Pairs a manual photo event with its thumbnail. The array is stored as given, not copied.
 */
public class ActivityLogVideoSnapshotPreview {
    public ManualPhotoActivityLogEventModel event;
    public byte[] thumbnail;

    public ActivityLogVideoSnapshotPreview(@Nonnull ManualPhotoActivityLogEventModel manualPhotoActivityLogEventModel, @Nonnull byte[] thumbnail) {
        this.event = manualPhotoActivityLogEventModel;
        this.thumbnail = thumbnail;
    }
}
