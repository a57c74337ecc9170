package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Stores the preferred video quality per network type in UserDefaults.
 */
public class VideoSettings implements ManualRelease {

    public interface VideoQualitySettingsListener {
        void onVideoQualityChanged();

        void onScalingChanged(VideoScaling scaling);
    }

    @Nonnull
    public UserDefaults userDefaults;

    public final MainThreadMulticastListener<VideoQualitySettingsListener> listeners = new MainThreadMulticastListener<>();

    public VideoSettings() {
        // UserDefaults is taken once from the app singleton, at construction.
        userDefaults = UserDefaults.getInstance();
    }

    @Nonnull
    public WebRtcVideoQuality getMobileVideoQuality() {
        // Defaults to MEDIUM on cellular when nothing is stored. Generated protobuf forNumber
        // returns null for an unknown number, and that null is passed on to fromProto.
        int intValue = userDefaults.getIntOrDefault("videoQualityCellular", PbComm.VideoQualityType.MEDIUM.getNumber());
        PbComm.VideoQualityType quality = PbComm.VideoQualityType.forNumber(intValue);
        return WebRtcVideoQuality.fromProto(quality);
    }

    @Nonnull
    public WebRtcVideoQuality getWifiVideoQuality() {
        // Defaults to HIGH on wifi, one level above the cellular default.
        int intValue = userDefaults.getIntOrDefault("videoQualityWifi", PbComm.VideoQualityType.HIGH.getNumber());
        PbComm.VideoQualityType quality = PbComm.VideoQualityType.forNumber(intValue);
        return WebRtcVideoQuality.fromProto(quality);
    }

    /**
     * How the video fills its view: the "videoScaling" setting (VideoScaling's ordinal), SCALE_TO_FILL when unset.
     */
    @Nonnull
    public VideoScaling getVideoScaling() {
        return VideoScaling.values()[userDefaults.getIntOrDefault("videoScaling", VideoScaling.SCALE_TO_FILL.ordinal())];
    }

    /**
     * The qualities the baby station is asked to send on cellular and on wifi.
     */
    @Nonnull
    public PbComm.VideoQualitySettings getVideoQualitySettings() {
        return PbComm.VideoQualitySettings.newBuilder()
                .setOnCellular(getMobileVideoQuality().toProto())
                .setOnWifi(getWifiVideoQuality().toProto())
                .build();
    }

    /**
     * Only the listeners are released; userDefaults is left as is.
     */
    @Override
    public void release() {
        listeners.release();
    }
}
