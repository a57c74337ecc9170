package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import javax.annotation.Nonnull;

/**
 * Told each time the receiver's copy of the sender's flashlight changes.
 */
public interface FlashlightListener {
    void onFlashlightStateChanged(@Nonnull ReceiverStationVideoFlashlightState state);
}
