/*
 * Routes each captured block of samples by type. Type 0 hands it to an AudioManager through a task
 * on the background executor, and any other type feeds an OggRecorder's volume meter and then its
 * encoding buffer on the calling thread.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable;
import com.eldalix.ttm.backend.common.core.system.DefinedThreads;

public final class AudioInputDispatcher implements InputAudioSource {
    public final int type;
    public final Object target;

    public AudioInputDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAudioSamples(short[] samples) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            default: {
                OggRecorder recorder = (OggRecorder) target;
                // Both steps use the whole array length, so the array must hold exactly the
                // captured samples.
                recorder.volumeDataProducer.processSamples(samples, samples.length);
                recorder.encodingBuffer.write(samples, samples.length, false, AudioTypes.audioDataType);
                return;
            }
            case 0:
        }
        AudioManager manager = (AudioManager) target;
        // The task, built with code 8, runs later on the shared background executor, so this
        // callback returns without waiting for processing.
        DefinedThreads.backgroundExecutor.execute(new ParentStationTaskRunnable(manager, 8, samples));
    }
}
