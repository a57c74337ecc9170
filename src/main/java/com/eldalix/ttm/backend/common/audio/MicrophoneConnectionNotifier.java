/*
 * Relays microphone state to AudioManagerMicrophoneConnectionListener instances: type 0 reports a
 * connection, and any other type reports a disconnection.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

public final class MicrophoneConnectionNotifier
implements MulticastListener.MulticastListenerCallback {
    public final int type;
    public final InputAudioSource source;

    public MicrophoneConnectionNotifier(InputAudioSource source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final void call(Object object) {
        // Type 0 falls out of the switch to the connected notification, and every other value
        // returns after the disconnected one.
        switch (type) {
            default: {
                AudioManagerMicrophoneConnectionListener listener = (AudioManagerMicrophoneConnectionListener) object;
                listener.onMicrophoneDisconnected();
                return;
            }
            case 0:
        }
        AudioManagerMicrophoneConnectionListener listener = (AudioManagerMicrophoneConnectionListener) object;
        listener.onMicrophoneConnected();
    }
}
