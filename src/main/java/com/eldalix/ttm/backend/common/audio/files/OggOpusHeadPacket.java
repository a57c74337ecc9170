/*
 * Validates an OpusHead packet: it must have at least 19 bytes, the OpusHead magic and channel
 * mapping 0, or OggParseException is thrown. The fields are read little-endian in header order,
 * and only the mapping byte is checked.
 */
package com.eldalix.ttm.backend.common.audio.files;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class OggOpusHeadPacket extends AbstractOggPacket {

    public static final byte[] magic = "OpusHead".getBytes();

    public OggOpusHeadPacket(byte[] data) throws OggParseException {
        // 19 bytes is the fixed layout: 8 magic, 1 version, 1 channel count, 2 pre-skip, 4 rate, 2
        // gain and 1 mapping byte, so the reads below cannot underflow.
        if (data.length < 19) {
            throw new OggParseException("Opus head too short");
        }

        ByteBuffer b = ByteBuffer.wrap(data);
        b.order(ByteOrder.LITTLE_ENDIAN);

        // Return byte array reading steam to string
        byte[] magic = new byte[OggOpusHeadPacket.magic.length];
        b.get(magic);
        // Matching expected value
        if (Arrays.equals(magic, OggOpusHeadPacket.magic)) {
            byte version = b.get();
            byte numberOfChannels = b.get();
            short preSkip = b.getShort();
            int samplingRate = b.getInt();
            short outputGain = b.getShort();
            byte channelMapping = b.get();

            if (channelMapping != 0) {
                throw new OggParseException("Only channel map supported is 0!");
            }

        } else {
            throw new OggParseException("Unknown header");
        }
    }
}
