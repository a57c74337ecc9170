package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import pb.PbComm;

/**
 * Mutable holder of the baby station state. build() produces a message from the builder's current
 * contents.
 */
public class BabyStationState {
    public PbComm.BabyStationState.Builder builder;

    static {
        TMLog.getLogger(BabyStationState.class, LogLevel.info.level);
    }


    /**
     * Starts a new builder and applies the given proto to it.
     */
    public BabyStationState(PbComm.BabyStationState proto)
    {
        builder = PbComm.BabyStationState.newBuilder();
        builder.m();
        builder.r(builder.d, proto);
    }

    public PbComm.BabyStationState build()
    {
        return builder.g();
    }

    public BabyStationState(RpcResponses.StartMonitoringRpcResponse response) {
        builder = PbComm.BabyStationState.newBuilder();

        // A null or default-instance state in the response counts as absent. In that case the
        // state is assembled from the battery status, remote settings and last noise fields
        // instead.
        if (response.getBabyStationState() != null && !response.getBabyStationState().equals(PbComm.BabyStationState.getDefaultInstance())) {
            builder.p(response.getBabyStationState());
        } else {

            builder.m();
            PbComm.BabyStationState.setBatteryStatus(builder.d, response.getBatteryStatus());
            builder.m();
            PbComm.BabyStationState.setRemoteSettings(builder.d, response.getRemoteSettings());
            builder.m();
            PbComm.BabyStationState.setLastNoise(builder.d, response.getLastNoise());
        }
    }

    /**
     * Starts with an empty state.
     */
    public BabyStationState() {
        builder = PbComm.BabyStationState.newBuilder();
    }
}
