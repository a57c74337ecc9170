/*
 * Callbacks that AudioParentReceiver fans out to its listeners for voice state, audio resume and
 * interruption, and the two volume levels.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;

/**
 * Callbacks raised by AudioParentReceiver; both volume values arrive as doubles.
 */
public interface AudioParentRecieverListener {
    @ObjectiveCName("onVoiceStateChanged")
    public void onVoiceStateChanged(VoiceState state);

    void onAudioResumed();

    /**
     * Carries no interruption reason, because AudioParentReceiver drops the reason it gets from
     * the audio manager.
     */
    void onAudioInterrupted();

    /**
     * The Objective-C selector is onInputVolume, not the Java name.
     */
    @ObjectiveCName("onInputVolume")
    void onNoiseVolume(double volume);

    @ObjectiveCName("onOutputVolume")
    void onCurrentVolume(double volume);
}
