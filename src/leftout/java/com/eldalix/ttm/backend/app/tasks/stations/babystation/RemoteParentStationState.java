/*
 * Wraps the parent-station state received as a protobuf message. An empty message is replaced by
 * DEFAULT_STATE (foreground mode, Wi-Fi, medium video on cellular and high on Wi-Fi), so callers
 * never see an all-unset state.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import javax.annotation.Nonnull;

import pb.PbComm;

public class RemoteParentStationState {
    public final static PbComm.ParentStationState DEFAULT_STATE;

    static {
        DEFAULT_STATE = PbComm.ParentStationState.newBuilder()
                .setMonitoringModeType(PbComm.MonitoringModeType.FOREGROUND)
                .setNetworkType(PbComm.NetworkType.WIFI)
                .setVideoQualitySettings(PbComm.ParentStationVideoQualitySettings.newBuilder()
                        .setOnCellular(PbComm.VideoQualityType.MEDIUM)
                        .setOnWifi(PbComm.VideoQualityType.HIGH)
                        .build())
                .build();
    }

    public final PbComm.ParentStationState state;

    public RemoteParentStationState(PbComm.ParentStationState state) {
        // Protobuf equals compares field values, so only a message with every field unset gets the
        // defaults. A message with even one field set is kept as is, and its unset fields read as
        // protobuf defaults.
        if (state.equals(PbComm.ParentStationState.getDefaultInstance())) {
            this.state = DEFAULT_STATE;
        } else {
            this.state = state;
        }
    }

    @Nonnull
    public PbComm.MonitoringModeType getMonitoringMode() {
        return this.state.getMonitoringModeType();
    }
}
