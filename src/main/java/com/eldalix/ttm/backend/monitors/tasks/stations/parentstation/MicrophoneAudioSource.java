/*
 * Feeds each microphone sample packet to the push-to-talk functionality. Its volume producer first
 * takes the peak level, and then the whole packet goes into the encoding buffer as the default
 * data type.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.InputAudioSource;

public final class MicrophoneAudioSource implements InputAudioSource {
    public final PushToTalkFunctionality functionality;

    public MicrophoneAudioSource(PushToTalkFunctionality functionality) {
        this.functionality = functionality;
    }

    @Override
    public void onAudioSamples(short[] shortAudioPacket) {
        functionality.volumeProducer.computePeakVolume(shortAudioPacket, shortAudioPacket.length);

        functionality.encodingBuffer.write(shortAudioPacket, shortAudioPacket.length, AudioTypes.DEFAULT_DATA_TYPE);
    }
}
