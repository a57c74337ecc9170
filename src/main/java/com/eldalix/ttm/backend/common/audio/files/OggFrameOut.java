/*
 * Assembles one outgoing Ogg page. addPacket cuts packets into lacing segments, and
 * getGranulePosition counts packets to derive a sample position. toBytes serializes the 27-byte
 * header, lacing table and body, then computes the page CRC and writes it into the header.
 * headerType, hasGranulePosition and baseGranule are public and are set by the caller before
 * toBytes.
 */
package com.eldalix.ttm.backend.common.audio.files;

import com.google.common.io.LittleEndianDataOutputStream;
import com.google.common.primitives.Longs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class OggFrameOut {

    public final byte[] magic = "OggS".getBytes();
    public enum HeaderType {
        ZERO(((byte)0)),
        PACKET_CONTINUED((byte)0x01), // Means that original packet was split
        PACKET_FIRST_PAGE((byte)0x02),
        PACKET_LAST_PAGE((byte)0x04);

        private final byte value;

        HeaderType(byte b) {
            this.value = b;
        }

        public byte getValue() {
            return value;
        }
    }

    public HeaderType headerType = HeaderType.ZERO;
    /**
     * When false, toBytes writes granule 0 instead of the computed position.
     */
    public boolean hasGranulePosition = false;
    public long baseGranule = 0;
    public final int pageSequence;

    public final ArrayList<byte[]> segments = new ArrayList<>();

    public OggFrameOut(int pageSequence) {
        this.pageSequence = pageSequence;
    }

    /**
     * Splits data into 255-byte segments plus a shorter tail. A length that is an exact multiple
     * of 255 ends with an empty segment so the packet is still closed; e.g. 510 bytes give 255,
     * 255, 0 and 300 bytes give 255, 45.
     */
    public void addPacket(byte[] data) {
        if (data.length < 255) {
            segments.add(data);
        } else if (data.length == 255) {
            segments.add(data); // Add
            segments.add(new byte[0]); // Add empty frame
        } else {
            byte[] segment = Arrays.copyOfRange(data, 0, 255);
            byte[] leftData = Arrays.copyOfRange(data, 255, data.length);
            segments.add(segment);
            addPacket(leftData);
        }
    }

    /**
     * Each packet counts as 20 ms, that is 960 samples, so 5 packets give base plus 4800.
     * A packet ends at its first lacing segment shorter than 255 bytes.
     */
    public long getGranulePosition() {
        int sampleRate = 48000; // TODO is it hardcoded?
        double bufferDurationMs = 20; // TODO is it hardcoded?
        // A 300-byte packet, stored as 255 and 45, is counted once through its 45-byte segment.
        long packets = segments.stream().filter(s -> s.length < 255).count();
        return baseGranule + (long) (packets * bufferDurationMs / 1000 * sampleRate);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();

        DataOutput dataOutput = new LittleEndianDataOutputStream(b);

        try {
            dataOutput.write(magic);
            //stream_structure_version
            dataOutput.write(0);
            // Header type flag
            dataOutput.write(headerType.getValue());

            // Granule position
            if (hasGranulePosition) {
                dataOutput.writeLong(getGranulePosition());
            } else {
                dataOutput.writeLong(0);
            }

            // BS Number
            byte[] serialNumber = new byte[] {(byte)0x70, (byte)0xd4, (byte)0xd3, (byte)0x35};
            dataOutput.write(serialNumber);

            // Page number
            dataOutput.writeInt(pageSequence);
            // Zero placeholder for the CRC, which is computed with these four bytes as zero and
            // then written at offset 22.
            dataOutput.write(new byte[] {0, 0, 0, 0});

            // Segment count
            dataOutput.write(segments.size());

            // Each length is written as one byte, and addPacket keeps every segment at 255 bytes
            // or below.
            for (byte[] segment : segments) {
                dataOutput.write(segment.length);
            }

            // Empty segments add a zero lacing value but no body bytes.
            for (byte[] segment : segments) {
                if (segment.length > 0) {
                    dataOutput.write(segment);
                }
            }

            byte[] ret = b.toByteArray();

            ByteBuffer buffer = ByteBuffer.wrap(ret);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            int crc = 0;
            for (byte oneByte : ret) {
                // Taking crc * 256 as the low four bytes of its big-endian long form equals crc <<
                // 8 kept to 32 bits. That value is XORed with the table entry picked by the top
                // CRC byte XOR the input byte.
                crc = ByteBuffer.wrap(Longs.toByteArray(crc * (long)Math.pow(2.0d, 8))).getInt(4)
                        ^ OggCrc.crcTable[((crc >>> 24) & 0xff) ^ (oneByte & 0xff)];
            }

            // Put crc reminder into 22th byte of returned array
            buffer.putInt(22, crc);

            return buffer.array();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
