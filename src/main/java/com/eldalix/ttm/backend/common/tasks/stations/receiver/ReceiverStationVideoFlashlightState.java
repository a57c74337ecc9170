package com.eldalix.ttm.backend.common.tasks.stations.receiver;

/**
 * Immutable snapshot of the sender's flashlight as the receiver last heard it.
 */
public class ReceiverStationVideoFlashlightState {
    public final boolean pending;
    public final boolean isAvailable;
    public final boolean isOn;
    public final boolean isIntensityAdjustable;
    public final float intensity;

    public ReceiverStationVideoFlashlightState(boolean pending, boolean isAvailable, boolean isOn, boolean isIntensityAdjustable, float intensity) {
        this.pending = pending;
        this.isAvailable = isAvailable;
        this.isOn = isOn;
        this.isIntensityAdjustable = isIntensityAdjustable;
        this.intensity = intensity;
    }
}
