package com.eldalix.ttm.backend.common.tasks.stations.sender;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;

import javax.annotation.Nonnull;

/**
 * Told by the receiver's camera manager when the sender reports its camera and flashlight: first
 * the camera part, then the flashlight part of the same message.
 */
public interface ReceiverCameraManagerListener {

    void handleCameraAndFlasheState(@Nonnull CommonMessages.CameraAndFlashlightState msg);

    void handleFlashlightState(@Nonnull CommonMessages.CameraAndFlashlightState msg);
}
