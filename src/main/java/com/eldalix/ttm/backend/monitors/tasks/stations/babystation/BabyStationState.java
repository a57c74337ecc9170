/*
 * Wraps a mutable PbComm.BabyStationState builder that can be filled from an existing proto, from
 * a start-monitoring response, or left empty. build() turns the builder's current contents into a
 * proto, and later builder changes show up in later builds.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import pb.PbComm;

public class BabyStationState {
    public PbComm.BabyStationState.Builder builder;

    static {
        TMLog.getLogger(BabyStationState.class, LogLevel.info.level);
    }


    public BabyStationState(PbComm.BabyStationState proto)
    {
        builder = PbComm.BabyStationState.newBuilder();
        builder.mergeFrom(proto);
    }

    public PbComm.BabyStationState build()
    {
        return builder.build();
    }

    public BabyStationState(MonitorsRpcResponses.StartMonitoringRpcResponse response) {
        builder = PbComm.BabyStationState.newBuilder();

        // The nested state is used only when it is non-null and differs from the default instance.
        // Otherwise battery status, remote settings and last noise come from the response's
        // top-level fields. For example, a response whose nested state equals the default instance
        // takes the fallback path.
        if (response.getBabyStationState() != null && !response.getBabyStationState().equals(PbComm.BabyStationState.getDefaultInstance())) {
            builder.mergeFrom(response.getBabyStationState());
        } else {

            builder.setBatteryStatus(response.getBatteryStatus());
            builder.setRemoteSettings(response.getRemoteSettings());
            builder.setLastNoise(response.getLastNoise());
        }
    }

    public BabyStationState() {
        builder = PbComm.BabyStationState.newBuilder();
    }
}
