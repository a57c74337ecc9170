/*
 * Carries one audio packet to a parent session. The constructor fixes the packet's type, bytes,
 * index and marked flag, and accept, applied to one session at a time, appends the packet to that
 * session's compressed buffers.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;

public final class AudioDataDeliveryCallback implements AbstractStation.EachStationCallback {

    public final RangeContainer.DataType dataType;

    public final byte[] data;

    public final int index;

    public final boolean marked;

    public AudioDataDeliveryCallback(int index, RangeContainer.DataType dataType, boolean marked, byte[] data) {
        this.dataType = dataType;
        this.data = data;
        this.index = index;
        this.marked = marked;
    }

    @Override
    public void accept(Object t) {
        // The same byte array reference is handed to every session this callback is applied to.
        AudioDataDeliveryCallback.deliverAudioData(dataType, data, index, marked, (BabyToParentSession)t);
    }

    private static void deliverAudioData(RangeContainer.DataType audioDataType, byte[] audioData, int index, boolean marked, BabyToParentSession session) {
        // Optional audio is only sent to sessions that enabled it.
        if (audioDataType == AudioTypes.OPTIONAL) {
            if (session.listeningMode) {
                session.compressedBuffers.appendAudioPacket(index, AudioTypes.OPTIONAL, marked, audioData);
            }
        } else {
            // Any type other than OPTIONAL is appended whatever the session's listening mode is.
            session.compressedBuffers.appendAudioPacket(index, audioDataType, marked, audioData);
        }
    }
}
