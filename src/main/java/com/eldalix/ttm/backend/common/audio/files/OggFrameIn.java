/*
 * Parses one Ogg page header at a FileChannel's current position into granule position, last-page
 * flag and lacing sizes, then either skips the page body or splits it into packets. readFrame
 * returns a frame on success and a frame with eof set when no bytes remain. It returns null when
 * the magic doesn't match or an IOException occurs. readPackets rebuilds packets from the lacing
 * values, joining runs of 255-byte segments into one packet.
 */
package com.eldalix.ttm.backend.common.audio.files;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.primitives.Bytes;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * This class contains information about OGG page for reading purposes.
 *
 */
public class OggFrameIn {

    static {
        TMLog.getLogger(OggFrameIn.class, LogLevel.info.level);
    }

    public enum InitializeResult {
        OK,
        EOF,
        READ_ERROR
    }

    public final byte[] magic = "OggS".getBytes();
    public boolean lastPage = false;
    public long granulePosition = 0;
    public int segmentCount = 0;
    public final ArrayList<Integer> segmentSizes = new ArrayList<>();
    public boolean eof = false;
    /**
     * Channel offset of the first body byte, just past the lacing table; readPackets seeks back
     * here before reading.
     */
    public long dataPosition = 0;

    public ArrayList<byte[]> packetData;

    public static OggFrameIn readFrame(FileChannel fileChannel, boolean readPackets) {
        OggFrameIn ret = new OggFrameIn();

        InitializeResult _r = InitializeResult.READ_ERROR;

        // The stream reads straight from the channel, so the channel position advances with every
        // header field read.
        LittleEndianDataInputStream dataInputStream = new LittleEndianDataInputStream(Channels.newInputStream(fileChannel));
        try {
            byte[] magic = new byte[ret.magic.length];
            int len = dataInputStream.read(magic);
            // A negative count means nothing was left, which gives an eof frame rather than null;
            // a magic mismatch leaves the READ_ERROR result.
            if (len < 0) {
                _r = InitializeResult.EOF;
            } else {

                // Check file type
                if (Arrays.equals(magic, ret.magic)) {
                    // This is ogg packet, check for opus data
                    dataInputStream.readByte(); // stream_structure_version

                    byte headerTypeFlag = dataInputStream.readByte(); // 0x02 == beginning of stream

                    // Bit 0x04 marks the end of the stream.
                    ret.lastPage = (headerTypeFlag & 0x04) != 0;

                    ret.granulePosition = dataInputStream.readLong();
                    // These three fields are read only to move past them.
                    int bitstreamSerialNumber = dataInputStream.readInt();
                    int pageNumber = dataInputStream.readInt();
                    int crcChecksum = dataInputStream.readInt();

                    ret.segmentCount = dataInputStream.readUnsignedByte();

                    int packetSize = 0;

                    // The lacing table has segmentCount bytes, and their sum is the body length;
                    // e.g. 255, 255, 90 gives 600.
                    for (int i = 0; i < ret.segmentCount; i++) {
                        int segmentLen = dataInputStream.readUnsignedByte();
                        packetSize += segmentLen;

                        ret.segmentSizes.add(segmentLen);
                    }

                    ret.dataPosition = fileChannel.position();

                    // In this method we know if we are supposed to read all packets
                    if (!readPackets) {
                        // Without packets, the body is skipped so the channel ends at the next
                        // page header.
                        fileChannel.position(fileChannel.position()+packetSize);
                    } else {
                        ret.readPackets(fileChannel);
                    }

                    _r = InitializeResult.OK;

                }
            }
        } catch (IOException ex) {
            // Treated as a read error
        }

        if (_r == InitializeResult.OK) {
            return ret;
        } else if(_r == InitializeResult.EOF) {
            ret.eof = true;
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Seeks to dataPosition and reads each segment in turn. A 255-byte segment sets
     * containsPreviousPacket, so the next segment is appended to the same packet; a shorter or
     * empty segment ends the packet. E.g. sizes 100, 255, 10 give packets of 100 and 265 bytes,
     * and 255, 0 gives one 255-byte packet.
     */
    public final void readPackets(FileChannel fileChannel) throws IOException {
        fileChannel.position(dataPosition);

        packetData = new ArrayList<>();
        boolean containsPreviousPacket = false;

        for (int segmentSize : segmentSizes) {
            if (segmentSize > 0) {
                ByteBuffer b = ByteBuffer.allocate(segmentSize);
                fileChannel.read(b);
                // TODO use byte arrays instead of ByteBuffer
                if (containsPreviousPacket) {
                    packetData.set(packetData.size() - 1, Bytes.concat(packetData.get(packetData.size() - 1), b.array()));
                } else {
                    packetData.add(b.array());
                }

                if (segmentSize == 255) {
                    // This packet is full which means it continues in next segment
                    containsPreviousPacket = true;
                } else {
                    containsPreviousPacket = false;
                }
            } else {
                // An empty segment ends the packet
                containsPreviousPacket = false;
            }
        }
    }

}
