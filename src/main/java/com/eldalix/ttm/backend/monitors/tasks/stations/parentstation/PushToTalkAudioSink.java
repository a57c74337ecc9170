/*
 * Moves push-to-talk audio from the encoder to the network. Encoded output arriving in
 * processEncoded is appended to the functionality's compressed buffers. Each finished packet
 * arriving in onAudioPacket is handed to the provider, if one is present, wrapped in a callback of
 * type 2.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.audio.AudioInputEncodingBuffer;
import com.eldalix.ttm.backend.common.audio.EncodedDataProcessor;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.tasks.stations.AudioPacketOrBatteryCallback;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CompressedAudioBuffersForPacket;

import pb.PbComm;

public final class PushToTalkAudioSink implements EncodedDataProcessor, CompressedAudioBuffersForPacket.CompressedAudioListener {
    public final PushToTalkFunctionality functionality;

    public PushToTalkAudioSink(PushToTalkFunctionality functionality) {
        this.functionality = functionality;
    }

    @Override
    public void onAudioPacket(byte[] data, boolean hasConfiguration, RangeContainer.DataType type) {
        // With no provider present, ifPresent runs nothing and the packet is dropped; the data
        // type argument is not passed on.
        functionality.provider.ifPresent(new AudioPacketOrBatteryCallback(2, data, hasConfiguration));
    }

    @Override
    public void processEncoded(byte[] data, PbComm.AudioPacket.CodecType codecType, AudioInputEncodingBuffer source, int sizeInBytes, boolean containsConfig, RangeContainer.DataType destRate) {
        functionality.compressedBuffers.appendAudioPacket(sizeInBytes, destRate, containsConfig, data);
    }
}
