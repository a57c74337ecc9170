/*
 * Holds one battery reading as a level and a charge state. It is built either from a received
 * protobuf message or from raw values, and toProto converts it back to the protobuf form.
 */
package com.eldalix.ttm.backend.common.tasks.battery;

import com.google.j2objc.annotations.ObjectiveCName;

import pb.PbComm;
import pb.PbComm.BatteryStatus.BatteryState;

public class BatteryStatus {


    /**
     * percentage 0 to 100, -1 if unknown
     */
    public final int level;
    public final BatteryState state;

    public PbComm.BatteryStatus toProto() {
        PbComm.BatteryStatus.Builder batteryStatus = PbComm.BatteryStatus.newBuilder();
        batteryStatus.setLevel(level);
        batteryStatus.setState(state);
        return batteryStatus.build();
    }

    @ObjectiveCName("initWithUpdate:")
    public BatteryStatus(PbComm.BatteryStatus update) {
        this.level = update.getLevel();
        this.state = update.getState();
    }

    @ObjectiveCName("initWithLevel:state:")
    public BatteryStatus(int level, BatteryState state) {
        this.level = level;
        this.state = state;
    }

    /**
     * An unknown level of -1 fails the first test, so only known readings from 0 to 10 count as
     * low; a level of 11 does not.
     */
    public boolean isLow() {
        return level >= 0 && level <= 10;
    }
}
