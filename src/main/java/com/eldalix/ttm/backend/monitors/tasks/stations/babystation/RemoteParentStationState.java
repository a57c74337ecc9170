/*
 * Wraps the parent station state that a peer reports, substituting fixed defaults when the
 * reported message equals the empty default message.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import pb.PbComm;

public class RemoteParentStationState {
  public static final PbComm.ParentStationState DEFAULT_STATE;

  static {
    DEFAULT_STATE =
        PbComm.ParentStationState.newBuilder()
            .setMonitoringMode(PbComm.MonitoringModeType.FOREGROUND)
            .setNetworkType(PbComm.NetworkType.WIFI)
            .setVideoQualitySettings(
                PbComm.VideoQualitySettings.newBuilder()
                    .setOnCellular(PbComm.VideoQualityType.MEDIUM)
                    .setOnWifi(PbComm.VideoQualityType.HIGH)
                    .build())
            .build();
  }

  public final PbComm.ParentStationState state;

  public RemoteParentStationState(PbComm.ParentStationState state) {
    // A message equal to the default instance is replaced by foreground mode, a Wi-Fi network, and
    // medium quality on cellular with high quality on Wi-Fi. Any other message is kept as given.
    if (state.equals(PbComm.ParentStationState.getDefaultInstance())) {
      this.state = DEFAULT_STATE;
    } else {
      this.state = state;
    }
  }

  public final PbComm.ParentStationState getState() {
    return state;
  }
}
