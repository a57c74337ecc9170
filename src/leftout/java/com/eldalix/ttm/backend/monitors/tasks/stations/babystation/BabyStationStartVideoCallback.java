/*
 * Turns the two outcomes of starting a video event into the start-video RPC result codes, SUCCESS
 * or FAILURE, and passes each code to the wrapped callback's onResult.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.monitors.tasks.activitylog.StartVideoEventCallback;

import pb.PbComm;

class BabyStationStartVideoCallback implements StartVideoEventCallback {
    public final BabyStationStartVideoRecordingCallback callback;

    public BabyStationStartVideoCallback(StationActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        callback.onResult(PbComm.StartVideoRecordingRPCResponse.Result.SUCCESS);
    }

    @Override
    public final void onFailure() {
        callback.onResult(PbComm.StartVideoRecordingRPCResponse.Result.FAILURE);
    }
}
