/*
 * Writes an Ogg Opus file. The constructor creates the parent directories, opens the file and
 * writes two header pages: page 0 with the OpusHead packet flagged as first page, and page 1 with
 * OpusTags. Audio packets then go through writePacket into currentFrame, which is flushed and
 * replaced by a new page once it holds five segments. close flushes any pending page flagged as
 * last and closes the stream.
 */
package com.eldalix.ttm.backend.common.audio.files;

import com.google.common.io.LittleEndianDataOutputStream;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.logging.Logger;

public class OggFileWriter {

    public static final Logger logger = TMLog.getLogger(OggFileWriter.class, LogLevel.info.level);

    public final File file;
    public FileOutputStream outputStream;
    public OggFrameOut currentFrame;

    public OggFileWriter(File file) throws IOException {

        // TODO: extract
        this.file = file;

        Objects.requireNonNull(file);
        // The canonical path gives a parent even for a bare relative name; only a file at the
        // filesystem root has none and skips directory creation.
        File parent = file.getCanonicalFile().getParentFile();
        if(parent != null) {
            parent.mkdirs();
            if (!parent.isDirectory()) {
                throw new IOException("Unable to create parent directories of " + file);
            }
        }

        this.outputStream = new FileOutputStream(file);
        // Write opus header

        OggFrameOut frame = new OggFrameOut(0);
        frame.headerType = OggFrameOut.HeaderType.PACKET_FIRST_PAGE;
        frame.addPacket(OpusHead.write());
        writeFrame(frame);

        frame = new OggFrameOut(frame.pageSequence + 1);
        frame.addPacket(OpusTags.write());
        writeFrame(frame);

        // Audio pages continue the sequence after the two header pages, at page 2, starting from
        // granule 0L.
        this.currentFrame = new OggAudioFrame(frame.pageSequence+1, 0L);
    }

    public void writePacket(byte[] data) throws IOException {
        // The limit counts lacing segments, not packets. A packet of 255 bytes or more adds
        // several segments, so a page may hold fewer than five packets. E.g. with four segments, a
        // 600-byte packet still goes in as 255, 255, 90, and the page reaches seven.
        if (currentFrame.segments.size() < 5) {
            currentFrame.addPacket(data);
        } else {
            writeFrame(currentFrame);

            // The next page takes the following sequence number and the flushed page's granule
            // position.
            currentFrame = new OggAudioFrame(currentFrame.pageSequence + 1, currentFrame.getGranulePosition());
            currentFrame.addPacket(data);
        }
    }

    public void close() throws IOException {
        // An empty current page is not written; otherwise it gets the last-page flag before it is
        // flushed.
        if (currentFrame.segments.size() > 0) {
            // Add last frame
            currentFrame.headerType = OggFrameOut.HeaderType.PACKET_LAST_PAGE;
            writeFrame(currentFrame);
        }
        outputStream.close();

        logger.fine("Close file '" + file + "' with granularPosition" + currentFrame.getGranulePosition());
    }


    public final void writeFrame(OggFrameOut frame) throws IOException {
        outputStream.write(frame.toBytes());
    }

    public static class OpusHead {

        public static final byte[] magic = "OpusHead".getBytes();

        /**
         * Builds a 19-byte little-endian packet whose length and zero mapping byte pass
         * OggOpusHeadPacket's checks.
         */
        private static byte[] write() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            try {
                // magic number
                out.write(magic);
                out.write(1); // opus version
                out.write((byte) 1); // 1 channel
                out.writeShort(0); // pre skip (0 seconds)
                out.writeInt(48000); // sample rate
                out.writeShort(0); // gain
                out.write(0); // no channel mapping
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bytes.toByteArray();
        }
    }

    public static class OpusTags {

        public static final byte[] magic = "OpusTags".getBytes();
        public static final byte[] vendor = "TTM".getBytes();
        public static final byte[][] comments = new byte[][]{};

        /**
         * Counts are written as little-endian ints; with the empty comments array the packet is 19
         * bytes and the loop adds nothing.
         */
        private static byte[] write() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(bytes);
            try {
                // magic number
                out.write(magic);
                out.writeInt(vendor.length);
                out.write(vendor);
                out.writeInt(comments.length);
                if (comments.length > 0) {
                    for (byte[] comment : comments) {
                        out.writeInt(comment.length);
                        out.write(comment);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bytes.toByteArray();
        }
    }
}
