/*
 * Motion capture modes, each holding the string stored in cloud settings.
 * EventsSettings.getMotionCapture matches on value and falls back to VIDEO.
 */
package com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings;

import javax.annotation.Nonnull;

public enum ActivityLogMotionCapture {
    PHOTO("photo"),
    VIDEO("video"),
    ;

    @Nonnull
    public final String value;

    ActivityLogMotionCapture(@Nonnull String value) {
        this.value = value;
    }
}
