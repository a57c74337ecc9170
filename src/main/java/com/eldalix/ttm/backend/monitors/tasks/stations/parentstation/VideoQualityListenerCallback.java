/*
 * Tells one video-quality listener that the quality changed. Both branches are identical, so the
 * kind code does not change the behaviour.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class VideoQualityListenerCallback implements SafeListener.SafeListenerCallback {
    public final int kind;
    public final VideoSettings settings;

    public VideoQualityListenerCallback(VideoSettings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public void call(final Object o) {
        switch (kind) {
            case 0:
                // The settings getter runs before each notification, and its return value is not
                // passed to the listener.
                settings.getVideoQualitySettings();
                ((VideoSettings.VideoQualitySettingsListener) o).onVideoQualityChanged();
                break;
            default:
                settings.getVideoQualitySettings();
                ((VideoSettings.VideoQualitySettingsListener) o).onVideoQualityChanged();
                break;
        }
    }
}
