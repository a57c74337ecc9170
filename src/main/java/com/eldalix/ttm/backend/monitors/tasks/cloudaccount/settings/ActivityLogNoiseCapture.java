/*
 * Noise capture modes, each holding the string stored under the activity_log_noise_capture cloud
 * setting. fromValue maps that string back to a constant.
 */
package com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum ActivityLogNoiseCapture {

    AUDIO_ONLY("audio_only"),
    AUDIO_PHOTO("audio_photo"),
    AUDIO_VIDEO("audio_video");

    public final String value;

    ActivityLogNoiseCapture(String value) {
        this.value = value;
    }

    @Nonnull
    public static ActivityLogNoiseCapture fromValue(@Nullable String value) {
        if (AUDIO_ONLY.value.equals(value)) return AUDIO_ONLY;
        if (AUDIO_PHOTO.value.equals(value)) return AUDIO_PHOTO;
        if (AUDIO_VIDEO.value.equals(value)) return AUDIO_VIDEO;

        // A null or unknown string, such as "audio", gives AUDIO_PHOTO. Calling equals on the
        // constant's value keeps a null argument from throwing.
        return AUDIO_PHOTO;
    }
}
