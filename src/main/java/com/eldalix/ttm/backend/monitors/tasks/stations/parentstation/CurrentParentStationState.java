/*
 * Builds a ParentStationState protocol message from the monitoring flag passed in, the network
 * type read from the app session's network status monitor, and the video quality settings of the
 * parent station's video quality manager; both singletons must be set up before this is called.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.network.status.NetworkType;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;

import pb.PbComm;

public class CurrentParentStationState {

    public static PbComm.ParentStationState buildState(boolean monitoring) {
        PbComm.ParentStationState.Builder builder = PbComm.ParentStationState.newBuilder();

        // true maps to BACKGROUND_ONLINE, false to FOREGROUND.
        PbComm.MonitoringModeType monitoringModeType = monitoring ? PbComm.MonitoringModeType.BACKGROUND_ONLINE :
                PbComm.MonitoringModeType.FOREGROUND;
        builder.setMonitoringMode(monitoringModeType);

        // get network type
        NetworkType networkType = AppSession.getInstance().networkStatusMonitor.currentType;
        final PbComm.NetworkType pbNetworkType;
        // Only WIFI maps to WIFI; every other network type is reported as CELLULAR.
        switch (networkType) {
            case WIFI:
                pbNetworkType = PbComm.NetworkType.WIFI;
                break;
            default:
                pbNetworkType = PbComm.NetworkType.CELLULAR;
                break;
        }
        builder.setNetworkType(pbNetworkType);

        // video settings
        PbComm.VideoQualitySettings videoQualitySettings =
                ParentStation.instance.videoQualityManager.getVideoQualitySettings();
        builder.setVideoQualitySettings(videoQualitySettings);

        return builder.build();
    }
}
