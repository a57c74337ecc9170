package com.eldalix.ttm.backend.common.audio;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Platform side of audio, driven by AudioManager. ObjectiveCName fixes the selector names seen
 * from Objective-C.
 */
public interface AudioManagerPlatformInbound {

    @ObjectiveCName("attachWithSource:completion:")
    void attachInput(@Nonnull InputAudioSource inputAudioSource, @Nonnull AudioManager.AudioManagerCallback completion);
    @ObjectiveCName("detachWithCompletion:")
    void detachInput(@Nonnull AudioManager.AudioManagerCallback completion);
    void addOutputChannel(@Nonnull OutputAudioSource microphone, @Nonnull AudioManager.AudioManagerCallback completion);
    void removeOutputChannel(@Nonnull OutputAudioSource microphone, @Nonnull AudioManager.AudioManagerCallback completion);

    @ObjectiveCName("registerOutboundWithOutbound:")
    void registerOutbound(@Nonnull AudioManagerPlatformOutbound outbound);

    void setVolume(@Nonnull OutputAudioSource source, double volume);

    @ObjectiveCName("applyWithOption:")
    void applyOptions(@Nonnull AudioManager.AudioOptions options);

    void setInboundEnabled(boolean inboundEnabled);
}
