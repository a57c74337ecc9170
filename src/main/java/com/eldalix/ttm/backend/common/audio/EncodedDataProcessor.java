/*
 * Callback that receives each encoded audio chunk together with its codec, source buffer,
 * requested length, finished flag and data type.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;

import pb.PbComm;

public interface EncodedDataProcessor {
    public void processEncoded(byte[] data, PbComm.AudioPacket.CodecType codecType, AudioInputEncodingBuffer source, int requestedLength, boolean finished, RangeContainer.DataType types);
}
