/*
 * Builds the parent station's state message from three inputs: the background flag, the session's
 * current network status and the configured video quality. Call it only after the network monitor
 * has reported a status.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.core.network.status.NetworkStatus;

import java.util.Objects;

import pb.PbComm;

public class CurrentParentStationState {

    public static PbComm.ParentStationState buildState(boolean isInBackground) {
        PbComm.ParentStationState.Builder state = PbComm.ParentStationState.newBuilder();

        state.setMonitoringMode(isInBackground
                ? PbComm.MonitoringModeType.BACKGROUND_ONLINE : PbComm.MonitoringModeType.FOREGROUND);

        NetworkStatus networkStatus = AppSession.getInstance().networkStatusMonitor.networkStatus;
        // Throws NullPointerException when the network monitor has not set a status yet.
        Objects.requireNonNull(networkStatus);
        // Only WIFI_AVAILABLE maps to WIFI, and every other status is reported as CELLULAR.
        state.setNetworkType(
                networkStatus ==
                        NetworkStatus.WIFI_AVAILABLE ? PbComm.NetworkType.WIFI : PbComm.NetworkType.CELLULAR);

        PbComm.ParentStationVideoQualitySettings videoQuality = ParentStation.settings.videoQuality.toProto();
        state.setVideoQuality(videoQuality);

        return state.g();
    }
}
