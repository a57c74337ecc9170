/*
 * Carries one chunk of audio bytes with its channel count, data type and u-law flag, and hands all
 * four unchanged to a SenderAudioListener when a SafeListener runs it.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class AudioDataCallback implements SafeListener.SafeListenerCallback {
    public final byte[] bytes;
    public final int channels;
    public final boolean ulaw;
    public final RangeContainer.DataType type;
    public AudioDataCallback(final int channels, final RangeContainer.DataType type, final boolean ulaw, final byte[] bytes) {
        this.bytes = bytes; this.channels = channels; this.ulaw = ulaw; this.type = type;
    }

    /**
     * The instance must be a SenderAudioListener; any other type fails the cast.
     */
    @Override
    public void call(final Object instance) {
        ((SenderAudioListener)instance).onAudioData(channels, type, ulaw, bytes);
    }
}
