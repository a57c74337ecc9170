package com.eldalix.android.ttmonitor.platform.platform_classes.audio

import com.eldalix.ttm.backend.common.audio.speexdsp.SpeexPreprocessorPlatfomImplementation

/**
 * Stand-in for the native Speex DSP preprocessor (noise suppression, gain control), which no
 * registry serves and a JVM cannot load: the microphone's samples pass unchanged.
 */
class AndroidSpeexPreprocessor : SpeexPreprocessorPlatfomImplementation {
    override fun init(samplesPerFrame: Int, sampleRate: Int) {}

    override fun destroy() {}

    override fun setInt(option: Int, value: Int) {}

    override fun setFloat(option: Int, value: Float) {}

    override fun process(segment: ShortArray) {}
}
