package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;

public final class AudioDataDeliveryCallback implements AbstractStation.EachStationCallback {

    public final RangeContainer.DataType dataType;

    public final byte[] data;

    public final int index;

    public final boolean marked;

    /**
     * The arguments come in the order index, dataType, marked, data. The delivery call below takes
     * them as dataType, data, index, marked.
     */
    public AudioDataDeliveryCallback(int i, RangeContainer.DataType dataType, boolean z, byte[] bArr) {
        this.dataType = dataType;
        data = bArr;
        index = i;
        marked = z;
    }

    @Override
    public void accept(Object t) {
        // The argument must be a BabyToParentSession. The same chunk and index go to every session
        // this is applied to.
        AudioDataDeliveryCallback.deliverAudioData(dataType, data, index, marked, (BabyToParentSession)t);
    }

    private static void deliverAudioData(RangeContainer.DataType audioDataType, byte[] audioData, int i, boolean z, BabyToParentSession babyToParentSession) {
        // Optional audio is only sent to sessions that enabled it.
        if (audioDataType == AudioTypes.OPTIONAL) {
            if (babyToParentSession.listeningMode) {
                babyToParentSession.compressedBuffers.appendAudioPacket(i, AudioTypes.OPTIONAL, z, audioData);
            }
        } else {
            // Non-optional types go to every session, whatever its optionalAudioEnabled setting.
            babyToParentSession.compressedBuffers.appendAudioPacket(i, audioDataType, z, audioData);
        }
    }
}
