package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.protobuf.GeneratedMessageLite;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcVideoQuality;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Stores the preferred video quality per network type in UserDefaults and builds the settings
 * message from it.
 */
public class VideoQualitySettings implements ManualRelease {

    public interface VideoQualitySettingsListener {
        void onSettingsChanged(PbComm.ParentStationVideoQualitySettings newConfig);
    }

    @Nonnull
    public UserDefaults userDefaults;

    public final MainThreadListener<VideoQualitySettingsListener> videoSettingsListeners = new MainThreadListener<>();

    public VideoQualitySettings() {
        // UserDefaults is taken once from the app singleton, at construction.
        userDefaults = TTMonitorApp.getInstance().userDefaults;
    }

    @Nonnull
    public WebRtcVideoQuality getCellularVideoQuality() {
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
     * Builds a new message from the currently stored values on every call; nothing is cached.
     */
    public PbComm.ParentStationVideoQualitySettings buildSettingsMessage() {
        GeneratedMessageLite.Builder builder = PbComm.ParentStationVideoQualitySettings.newBuilder();
        PbComm.VideoQualityType cellularQuality = getCellularVideoQuality().toProto();
        builder.m();
        PbComm.ParentStationVideoQualitySettings.setCellularQuality((PbComm.ParentStationVideoQualitySettings) builder.d, cellularQuality);
        PbComm.VideoQualityType wifiQuality = getWifiVideoQuality().toProto();
        builder.m();
        PbComm.ParentStationVideoQualitySettings.setWifiQuality((PbComm.ParentStationVideoQualitySettings) builder.d, wifiQuality);
        return (PbComm.ParentStationVideoQualitySettings) builder.g();
    }


    /**
     * Only the listeners are released; userDefaults is left as is.
     */
    @Override
    public void release() {
        videoSettingsListeners.release();
    }
}
