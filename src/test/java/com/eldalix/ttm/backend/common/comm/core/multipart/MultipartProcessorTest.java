package com.eldalix.ttm.backend.common.comm.core.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.google.protobuf.ByteString;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import pb.PbComm;

/**
 * Envelopes of 63000 bytes or more leave as numbered parts; the receiving side's puzzle joins them
 * back in order into the same envelope.
 */
public class MultipartProcessorTest {

    private static final Jid BABY = Jid.parse("baby@xmpp.local/b__5");

    /** An audio packet, built the way the audio message builds its envelope. */
    private static AbstractMessage<PbComm.AudioPacket> audio(int bytes) {
        AbstractMessage<PbComm.AudioPacket> item = new AbstractMessage<PbComm.AudioPacket>(PbComm.AudioPacket.newBuilder()
                .setData(ByteString.copyFrom(new byte[bytes])).build()) {
            @Override
            public void buildMessage() {
                pbMessageBuilder.setAudioPacket(pbMessage);
            }
        };
        item.setFrom(BABY);
        item.setTransportMethod(TransportMethod.XMPP);
        return item;
    }

    private static List<AbstractItem> split(AbstractItem item) {
        List<AbstractItem> sent = new ArrayList<>();
        new MultipartProcessor().split(item, sent::add);
        return sent;
    }

    @Test
    public void payloadSetOnTheMessageLeavesInItsEnvelope() {
        AbstractMessage<PbComm.AudioPacket> item = audio(10);
        PbComm.AudioPacket packet = PbComm.AudioPacket.newBuilder().setData(ByteString.copyFrom(new byte[20])).build();
        item.setPb(packet);
        assertEquals(packet, item.asEnvelope().getMessage().getAudioPacket());
    }

    @Test
    public void smallEnvelopeLeavesWhole() {
        AbstractItem item = audio(1000);
        List<AbstractItem> sent = split(item);
        assertEquals(1, sent.size());
        assertSame(item, sent.get(0));
    }

    @Test
    public void largeEnvelopeIsSplitAndJoinedBack() throws Exception {
        AbstractItem item = audio(130000);
        PbComm.Envelope original = item.asEnvelope();

        List<AbstractItem> sent = split(item);

        assertEquals(3, sent.size());
        MultipartProcessor.MultipartPuzzle puzzle = null;
        for (int i = 0; i < sent.size(); i++) {
            AbstractItem part = sent.get(i);
            // Each part keeps the item's addressing and travels as its own multipart envelope.
            assertEquals(BABY, part.getFrom());
            assertEquals(TransportMethod.XMPP, part.getTransportMethod());
            PbComm.MultiPart multiPart = part.asEnvelope().getMultipart();
            assertEquals(i, multiPart.getPartIndex());
            assertEquals(3, multiPart.getPartCount());
            assertEquals(i < 2 ? 63000 : original.getSerializedSize() - 126000, multiPart.getData().size());
            if (puzzle == null) {
                puzzle = MultipartProcessor.MultipartPuzzle.create(multiPart);
            } else {
                assertTrue(puzzle.accepts(multiPart));
                puzzle.addPart(multiPart);
            }
        }

        assertEquals(puzzle.totalParts - puzzle.firstPartIndex, puzzle.receivedParts);
        assertArrayEquals(original.toByteArray(), puzzle.data.toByteArray());
        assertEquals(original, PbComm.Envelope.parseFrom(puzzle.data.toByteArray()));
    }

    @Test
    public void puzzleTakesOnlyTheNextPartOfItsOwnMessage() {
        List<AbstractItem> first = split(audio(130000));
        List<AbstractItem> other = split(audio(130000));
        PbComm.MultiPart part0 = first.get(0).asEnvelope().getMultipart();
        PbComm.MultiPart part2 = first.get(2).asEnvelope().getMultipart();

        MultipartProcessor.MultipartPuzzle puzzle = MultipartProcessor.MultipartPuzzle.create(part0);
        assertFalse("skips part 1", puzzle.accepts(part2));
        assertFalse("another message", puzzle.accepts(other.get(1).asEnvelope().getMultipart()));
        puzzle.addPart(part2);
        assertEquals(1, puzzle.receivedParts);

        // A message whose first part was lost cannot start a puzzle.
        assertNull(MultipartProcessor.MultipartPuzzle.create(part2));
    }
}
