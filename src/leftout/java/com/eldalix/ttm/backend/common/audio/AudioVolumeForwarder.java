/*
 * Forwards volume readings from an AudioVolumeDataProducer to the owner that type selects. Type 0
 * stores the value on an OggRecorder and sends it to the recorder's listeners only while it
 * records. Other types pass it straight to a SenderStationAudioSource's listener.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;

public final class AudioVolumeForwarder
implements AudioVolumeDataProducer.AudioVolumeListener {
    public final int type;
    public final ManualRelease owner;

    public AudioVolumeForwarder(ManualRelease owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onVolumeChanged(double volume) {
        int type = this.type;
        ManualRelease owner = this.owner;
        switch (type) {
            default: {
                ((SenderStationAudioSource) owner).listener.onVolumeChanged(volume);
                return;
            }
            case 0:
        }
        OggRecorder oggRecorder = (OggRecorder) owner;
        // Stored even when not recording, so currentVolume always holds the latest reading.
        oggRecorder.currentVolume = volume;
        if (oggRecorder.isRecording) {
            // Type 0 picks DoubleValueNotifier's recorder-listener branch.
            DoubleValueNotifier doubleValueNotifier = new DoubleValueNotifier(0, oggRecorder.currentVolume);
            oggRecorder.listeners.dispatch(doubleValueNotifier);
        }
    }
}
