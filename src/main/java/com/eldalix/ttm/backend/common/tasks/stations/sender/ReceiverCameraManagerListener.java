package com.eldalix.ttm.backend.common.tasks.stations.sender;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Told by the receiver's camera manager when the sender reports its camera and flashlight: first
 * the camera part, then the flashlight part of the same message.
 */
public interface ReceiverCameraManagerListener {

    default void handleCameraAndFlasheState(@Nonnull CommonMessages.CameraAndFlashlightState msg) {
        onLowLightChanged(msg.isLowLightDetected(), msg.getLowLightMode());
        onCameraSelected(msg.getCameraId());
    }

    default void handleFlashlightState(@Nonnull CommonMessages.CameraAndFlashlightState msg) {}

    /** The screens' names: the sender's low light (detected, its mode) and the camera it selected. */
    default void onLowLightChanged(boolean detected, @Nonnull LowLightMode mode) {}

    default void onCameraSelected(@Nullable String cameraId) {}
}
