/*
 * Operations that AudioManager asks a platform audio implementation to perform: attaching and
 * stopping the microphone, attaching and detaching per-source output channels, volume, options and
 * pausing. Each start or stop call reports back through an AudioManagerCallback. ObjectiveCName
 * sets the selector names that j2objc uses for the Objective-C translation.
 */
package com.eldalix.ttm.backend.common.audio;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface AudioManagerPlatformInbound {

    @ObjectiveCName("attachWithSource:completion:")
    void attachMicrophone(@Nonnull InputAudioSource inputAudioSource, @Nonnull AudioManager.AudioManagerCallback completion);
    @ObjectiveCName("detachWithCompletion:")
    void stopMicrophone(@Nonnull AudioManager.AudioManagerCallback completion);
    void attachOutput(@Nonnull OutputAudioSource microphone, @Nonnull AudioManager.AudioManagerCallback completion);
    void detachOutput(@Nonnull OutputAudioSource microphone, @Nonnull AudioManager.AudioManagerCallback completion);

    /**
     * AudioManager calls this once, when its singleton is created, before any other call.
     */
    @ObjectiveCName("registerOutboundWithOutbound:")
    void setOutboundListener(@Nonnull AudioManagerPlatformOutbound outbound);

    void setVolume(@Nonnull OutputAudioSource source, double volume);

    @ObjectiveCName("applyWithOption:")
    void setAudioOptions(@Nonnull AudioManager.AudioOptions options);

    void setOutputsPaused(boolean paused);
}
