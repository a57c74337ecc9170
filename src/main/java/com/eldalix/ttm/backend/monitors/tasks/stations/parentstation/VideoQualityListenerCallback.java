package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * Tells a VideoQualitySettingsListener that quality changed; both kinds do exactly the same thing.
 */
public final class VideoQualityListenerCallback implements SafeListener.SafeListenerCallback {
    public final int self;
    public final VideoSettings settings;

    public VideoQualityListenerCallback(VideoSettings settings, int kind) {
        this.self = kind;
        this.settings = settings;
    }

    @Override
    public void call(final Object o) {
        switch (self) {
            case 0:
                VideoSettings.VideoQualitySettingsListener l = (VideoSettings.VideoQualitySettingsListener) o;
                // The quality read here is discarded, and the listener method takes no argument,
                // so listeners must read the new value themselves.
                settings.getVideoQualitySettings();
                l.onVideoQualityChanged();
                break;
            default:
                VideoSettings.VideoQualitySettingsListener l2 = (VideoSettings.VideoQualitySettingsListener) o;
                settings.getVideoQualitySettings();
                l2.onVideoQualityChanged();
                break;
        }
    }
}
