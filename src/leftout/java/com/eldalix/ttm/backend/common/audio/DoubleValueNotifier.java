/*
 * Carries one double to a listener whose class and method depend on type. Type 0 goes to an
 * OggRecorder file listener and 1 to a sender audio listener. Types 2 and 3 go to a parent
 * receiver listener as current and average volume, 4 goes to the parent station state proxy, and
 * any other value goes to a push-to-talk listener. The object given to call is cast to the
 * listener class for that type, so a mismatch throws ClassCastException.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.stations.SenderAudioListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioParentRecieverListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.PushToTalkFunctionality;

public final class DoubleValueNotifier
implements SafeListener.SafeListenerCallback,
MulticastListener.MulticastListenerCallback {
    public final int type;
    public final double value;

    public DoubleValueNotifier(int type, double value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final void call(Object object) {
        int type = this.type;
        double value = this.value;
        switch (type) {
            // Every type above 4, and any negative type, ends up here.
            default: {
                PushToTalkFunctionality.PushToTalkListener listener = (PushToTalkFunctionality.PushToTalkListener) object;
                listener.onPushToTalkVolumeChanged(value);
                return;
            }
            case 4: {
                ParentStationStateProxy.UpdateListener listener = (ParentStationStateProxy.UpdateListener) object;
                listener.onVolumeChanged(value);
                return;
            }
            case 3: {
                AudioParentRecieverListener listener = (AudioParentRecieverListener) object;
                listener.onAverageVolumeChanged(value);
                return;
            }
            case 2: {
                AudioParentRecieverListener listener = (AudioParentRecieverListener) object;
                listener.onVolumeChanged(value);
                return;
            }
            case 1: {
                SenderAudioListener listener = (SenderAudioListener) object;
                listener.onVolumeChanged(value);
                return;
            }
            case 0:
        }
        OggRecorder.AudioFileRecorderListener listener = (OggRecorder.AudioFileRecorderListener) object;
        // This branch does not pass the value on; AudioVolumeForwarder stores it in the recorder's
        // currentVolume before it dispatches type 0.
        listener.onVolumeChanged();
    }
}
