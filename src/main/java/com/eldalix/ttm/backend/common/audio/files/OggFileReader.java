/*
 * Reads an Ogg file through a FileChannel and seeks in it by granule position. findLastPage finds
 * the last page near the end of the file and stores its offset in upperBound and its granule in
 * lastGranule. seek bisects between lowerBound and upperBound, snapping each midpoint to the next
 * page with findOggPacketPosition and reading that page's granule with OggFrameIn.readFrame.
 * readNextFrame then reads whole pages with their packets from wherever the channel stands.
 * Nothing here opens channel or assigns fileSize or lowerBound, so those must be set first.
 */
package com.eldalix.ttm.backend.common.audio.files;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Bytes;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Logger;

/**
 *
 * OggFileReader provides access to OGG file
 *
 */
public class OggFileReader implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(OggFileReader.class, LogLevel.info.level);
    /**
     * Capture pattern plus the zero version byte, so a match must look like the start of a page
     * header.
     */
    public final static byte[] oggMagic = Bytes.concat("OggS".getBytes(), new byte[]{0});

    public final File file;
    public FileChannel channel;

    public long upperBound;
    public long lowerBound;
    public long lastGranule;
    public long fileSize;

    /**
     * Raised by readNextFrame at end of input and cleared by every seek.
     */
    public boolean endOfStream = false;

    public OggFileReader(File file) {
        this.file = file;
    }

    /**
     * Scans forward from the current position, over at most 65535 bytes, for the first capture
     * pattern and returns its absolute offset; e.g. position 1000 with a match at index 37 gives
     * 1037. The channel is left after the bytes read, so callers must reposition. No match throws
     * IllegalStateException, and an IOException gives -1.
     */
    public final long findOggPacketPosition() {
        try {
            long ret = channel.position();
            ByteBuffer b = ByteBuffer.allocate((int) Math.min(65535, channel.size()-ret));
            channel.read(b);

            byte[] areaToSearch = b.array();
            int resultPosition = -1;
            outer:
            for (int i = 0; i < areaToSearch.length - oggMagic.length + 1; i++) {
                for (int j = 0; j < oggMagic.length; j++) {
                    if (areaToSearch[i + j] != oggMagic[j]) {
                        continue outer;
                    }
                }
                resultPosition = i;
                break;
            }

            Preconditions.checkState(resultPosition >= 0, "Header position = "+ resultPosition);

            ret += resultPosition;

            return ret;
        } catch (IOException e) {
            logger.severe("findOggPacketInCurrentPosition" + e);
            return -1;
        }

    }

    /**
     * A null or eof frame sets endOfStream and is returned as null.
     */
    public synchronized OggFrameIn readNextFrame() {
        OggFrameIn f = OggFrameIn.readFrame(channel, true);
        if (f==null || f.eof) {
            endOfStream = true;
            return null;
        } else {
            return f;
        }
    }

    /**
     *
     * @param targetPosition In the OGG, each page has GranulePosition, which is essentially the position of that page in the whole file.
     *                       This method will seek to page which has GranulePosition closest to targetPosition.
     * @return GranulePosition of the page found in the previous step, -1 if there is none
     * @throws IOException
     */
    public synchronized long seek(long targetPosition) throws IOException {
        long currentLowerBound = this.lowerBound;
        long currentUpperBound = this.upperBound;

        endOfStream = false;

        long retVal = -1; // GranulePosition of the previously found page

        if (targetPosition == 0) {
            channel.position(currentLowerBound);
            return 0;
        }
        // Use bisection method to find only OGG header from which
        // granule position can be read
        while (true) {
            long currentPosition = (currentUpperBound - currentLowerBound) / 2 + currentLowerBound;

            channel.position(currentPosition);

            // jump to nearest ogg page
            long oggPacketPosition = findOggPacketPosition();

            Preconditions.checkArgument(oggPacketPosition >= 0);

            if (oggPacketPosition < 0) {
                logger.severe("Cannot find OGG packet - should not happen!");
            } else {
                channel.position(oggPacketPosition);

                final OggFrameIn frame = OggFrameIn.readFrame(channel, false);
                long gp = frame.granulePosition;

                // The loop ends when the snapped midpoint lands on the same granule as the last
                // pass, meaning the interval reaches no new page, or when it lands on the final
                // page. The channel goes back to that page's start and the previous granule is
                // returned, which is -1 if the final page came first.
                if (gp == retVal || frame.lastPage) {
                    channel.position(oggPacketPosition);
                    return retVal;
                }

                // E.g. target 96000 and a page at 5100 with granule 48000 move the lower bound to
                // 5100.
                if (gp < targetPosition) {
                    currentLowerBound = oggPacketPosition;
                } else {
                    currentUpperBound = oggPacketPosition;
                }

                retVal = gp;
            }
        }
    }

    /**
     * Searches the last min(65535, fileSize) bytes backwards for the capture pattern, reads that
     * page's header, then restores the channel position. With fileSize 100000 the window starts at
     * 34465, and a match at index 65000 gives upperBound 99465. With no match, both fields keep
     * their values.
     */
    public final void findLastPage() throws IOException {
        long currentPoistion = channel.position();
        int maxHeaderSize = 65535;

        int bufferSize = (int) Math.min(maxHeaderSize, fileSize);
        long headerPosition = fileSize - bufferSize;
        channel.position(headerPosition);
        ByteBuffer b = ByteBuffer.allocate(bufferSize);
        channel.read(b);
        byte[] areaToSearch = b.array();

        int findResult = -1;
        outer:
        for (int i = areaToSearch.length - oggMagic.length; i >= 0; i--) {
            for (int j = 0; j < oggMagic.length; j++) {
                if (areaToSearch[i + j] != oggMagic[j]) {
                    continue outer;
                }
            }
            // All equals!
            findResult = i;
            break;
        }


        if (findResult >= 0) {

            channel.position(headerPosition + findResult);

            final OggFrameIn frame = OggFrameIn.readFrame(channel, false);

            // Reading the header moved the channel, so the caller's position is put back here.
            channel.position(currentPoistion);

            lastGranule = frame.granulePosition;
            upperBound = headerPosition + findResult;
        }

    }

    @Override
    public void release() {
        if (this.channel.isOpen()) {
            try {
                this.channel.close();
            } catch (IOException e) {
                logger.severe("release - fileChannel close exception" + e);
            }
        }
    }
}
