package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;

/**
 * A merged push to talk volume listener. Type 2 hands the measured microphone volume on to the
 * push to talk listeners of the functionality (target).
 */
public final class PushToTalkVolumeListener implements AudioVolumeDataProducer.AudioVolumeListener {

    public final PushToTalkFunctionality target;

    public final int type;

    public PushToTalkVolumeListener(PushToTalkFunctionality target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onVolumeChanged(double volume) {
        switch (this.type) {
            case 2:
                this.target.listeners.notifyListeners(l -> l.onVolumeChanged(volume));
                return;
        }
    }
}
