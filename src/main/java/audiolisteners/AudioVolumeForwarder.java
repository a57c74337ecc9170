package audiolisteners;

import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioParentReceiver;

/**
 * Hands a parent station receiver's measured volume to its listeners: kind 0 the input (noise)
 * volume, kind 1 the output (current) volume.
 */
public final class AudioVolumeForwarder implements AudioVolumeDataProducer.AudioVolumeListener {
    public final AudioParentReceiver receiver;
    public final int kind;

    public AudioVolumeForwarder(AudioParentReceiver receiver, int kind) {
        this.receiver = receiver;
        this.kind = kind;
    }

    @Override
    public void onVolumeChanged(double volume) {
        if (kind == 0) {
            receiver.listeners.notifyListeners(l -> l.onNoiseVolume(volume));
        } else {
            receiver.listeners.notifyListeners(l -> l.onCurrentVolume(volume));
        }
    }
}
