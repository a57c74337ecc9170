package com.eldalix.ttm.backend.common.audio.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Ogg Opus files as the recorder writes them and the players read them: head and tags pages,
 * packets laced over pages, the last-page flag, granule positions, seeking back to the start and
 * the checks of the header packets.
 */
public class OggFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] packet(int size, int seed) {
        byte[] p = new byte[size];
        for (int i = 0; i < size; i++) {
            p[i] = (byte) (seed * 31 + i);
        }
        return p;
    }

    private File write(List<byte[]> packets) throws Exception {
        File file = new File(folder.getRoot(), "sub/dir/recording.ogg");
        OggFileWriter writer = new OggFileWriter(file);
        for (byte[] p : packets) {
            writer.writePacket(p);
        }
        writer.close();
        return file;
    }

    private OggFileReader open(File file) throws Exception {
        OggFileReader reader = new OggFileReader(file);
        reader.channel = new FileInputStream(file).getChannel();
        reader.fileSize = reader.channel.size();
        new OggOpusHeadPacket(OggFrameIn.readFrame(reader.channel, true).packetData.get(0));
        new OggOpusTagsPacket(OggFrameIn.readFrame(reader.channel, true).packetData.get(0));
        reader.lowerBound = reader.channel.position();
        return reader;
    }

    private static List<byte[]> readAll(OggFileReader reader, List<OggFrameIn> pages) {
        List<byte[]> read = new ArrayList<>();
        OggFrameIn frame;
        while ((frame = reader.readNextFrame()) != null) {
            pages.add(frame);
            read.addAll(frame.packetData);
        }
        assertTrue(reader.endOfStream);
        return read;
    }

    @Test
    public void packetsOfAnySizeComeBackInOrderAndOnlyTheLastPageIsFlagged() throws Exception {
        List<byte[]> packets = new ArrayList<>(Arrays.asList(packet(10, 1), packet(300, 2), packet(255, 3), packet(600, 4)));
        for (int i = 0; i < 8; i++) {
            packets.add(packet(20, 10 + i));
        }
        File file = write(packets);
        // "OggS", version 0, first page flagged as the beginning of the stream
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertArrayEquals("OggS".getBytes(), Arrays.copyOf(bytes, 4));
        assertEquals(0x02, bytes[5]);

        OggFileReader reader = open(file);
        List<OggFrameIn> pages = new ArrayList<>();
        List<byte[]> read = readAll(reader, pages);
        assertEquals(packets.size(), read.size());
        for (int i = 0; i < packets.size(); i++) {
            assertArrayEquals("packet " + i, packets.get(i), read.get(i));
        }
        assertTrue(pages.size() > 2);
        for (int i = 0; i < pages.size(); i++) {
            assertEquals(i == pages.size() - 1, pages.get(i).lastPage);
        }
        reader.release();
    }

    @Test
    public void eachPacketAdvancesTheGranuleByTwentyMillisecondsAndSeekZeroRestarts() throws Exception {
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            packets.add(packet(50, i));
        }
        OggFileReader reader = open(write(packets));
        reader.findLastPage();
        assertEquals(12 * 960, reader.lastGranule);

        List<OggFrameIn> pages = new ArrayList<>();
        readAll(reader, pages);
        long granule = 0;
        for (OggFrameIn page : pages) {
            granule += page.packetData.size() * 960L;
            assertEquals(granule, page.granulePosition);
        }

        assertEquals(0, reader.seek(0));
        assertFalse(reader.endOfStream);
        assertArrayEquals(packets.get(0), reader.readNextFrame().packetData.get(0));
        reader.release();
    }

    @Test
    public void aPacketOfExactly255BytesEndsAtItsEmptySegmentAndCountsOnce() throws Exception {
        // laced as 255, 0 and then 20 on one page
        List<byte[]> packets = Arrays.asList(packet(255, 1), packet(20, 2));
        OggFileReader reader = open(write(packets));
        List<OggFrameIn> pages = new ArrayList<>();
        List<byte[]> read = readAll(reader, pages);
        assertEquals(2, read.size());
        assertArrayEquals(packets.get(0), read.get(0));
        assertArrayEquals(packets.get(1), read.get(1));
        assertEquals(2 * 960, pages.get(pages.size() - 1).granulePosition);
        reader.release();
    }

    @Test
    public void headerPacketsThatAreNotOpusAreRefused() throws Exception {
        ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        head.put("OpusHead".getBytes()).put((byte) 1).put((byte) 1).putShort((short) 0).putInt(48000).putShort((short) 0).put((byte) 0);
        new OggOpusHeadPacket(head.array());

        byte[] mapped = head.array().clone();
        mapped[18] = 1;
        byte[] otherMagic = head.array().clone();
        otherMagic[0] = 'X';
        for (byte[] bad : new byte[][]{Arrays.copyOf(head.array(), 18), mapped, otherMagic}) {
            try {
                new OggOpusHeadPacket(bad);
                fail();
            } catch (OggParseException expected) {
            }
        }

        ByteBuffer tags = ByteBuffer.allocate(8 + 4 + 3 + 4 + 4 + 7).order(ByteOrder.LITTLE_ENDIAN);
        tags.put("OpusTags".getBytes()).putInt(3).put("TTM".getBytes()).putInt(1).putInt(7).put("a=b=c=d".getBytes());
        new OggOpusTagsPacket(tags.array());
        tags.putInt(19, 100);
        try {
            new OggOpusTagsPacket(tags.array());
            fail();
        } catch (OggParseException expected) {
        }
    }

    @Test
    public void aFileThatIsNotOggGivesNoFrame() throws Exception {
        File file = folder.newFile("not.ogg");
        Files.write(file.toPath(), "RIFF....WAVEfmt ".getBytes());
        try (FileInputStream in = new FileInputStream(file)) {
            assertNull(OggFrameIn.readFrame(in.getChannel(), true));
        }
    }
}
