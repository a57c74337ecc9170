package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import pb.PbComm;

/**
 * Callback that delivers the Result status of a StartVideoRecordingRPCResponse.
 */
public interface BabyStationStartVideoRecordingCallback {

    void onRecordingResult(PbComm.StartVideoRecordingRPCResponse.Result status);
}
