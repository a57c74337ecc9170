/*
 * Splits outgoing items whose serialized envelope reaches 63000 bytes into MultiPart messages that
 * share one random id and carry their own index and the part count. It also rebuilds incoming
 * parts into one byte buffer. split hands each piece, or the whole item when it is smaller, to an
 * IMultipartSplitProcessor in index order. A MultipartPuzzle is started from a part with index 0
 * or 1, and then appends only parts with the same id and the next expected index.
 */
package com.eldalix.ttm.backend.common.comm.core.multipart;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.Multipart;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pb.PbComm;

public class MultipartProcessor {

    public static final Logger logger = TMLog.getLogger(MultipartProcessor.class, Level.INFO);

    /**
     * Sends one item, or one part of an item split for size, on its way.
     */
    public interface IMultipartSplitProcessor {
        void sendSplitItem(AbstractItem item);
    }

    /**
     * Reassembly state for one message id: data holds the payloads accepted so far in order,
     * nextPart is the index the next part must carry, and receivedParts counts the parts taken.
     */
    public static class MultipartPuzzle {

        public final String uuid;
        public final ByteArrayOutputStream data;
        public int nextPart = 0;
        public int receivedParts = 0;
        public final int firstPartIndex;
        public final int totalParts;

        /**
         * Unlike the constructor, which throws, this logs and returns null when the part index is
         * above 1. A negative index passes this check and then makes the constructor throw
         * IllegalArgumentException.
         */
        public static MultipartPuzzle create(PbComm.MultiPart multiPart) {
            if (multiPart.getPartIndex() > 1) {
                logger.warning("Mulipart packet with wrong starting packet - " + multiPart.getPartIndex());
                return null;
            }
            return new MultipartPuzzle(multiPart);
        }

        public MultipartPuzzle(PbComm.MultiPart multiPart) {
            Preconditions.checkArgument(multiPart.getPartIndex() == 0 || multiPart.getPartIndex() == 1, "Has to start with first part, got "+multiPart.getPartIndex());
            data = new ByteArrayOutputStream();
            // nextPart starts at the first part's own index so the addPart call below accepts it,
            // leaving nextPart at that index plus 1 and receivedParts at 1.
            firstPartIndex = nextPart = multiPart.getPartIndex();
            uuid = multiPart.getMessageId();
            totalParts = multiPart.getPartCount();
            addPart(multiPart);
        }

        /**
         * Parts with another id, repeats, and parts arriving ahead of nextPart are dropped without
         * notice. If the write throws, the counters still advance.
         */
        public void addPart(PbComm.MultiPart multiPart) {
            if (accepts(multiPart)) {
                try {
                    data.write(multiPart.getData().toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                nextPart++;
                receivedParts++;
            }
        }

        public boolean accepts(PbComm.MultiPart multiPart) {
            if (multiPart.getMessageId().equals(uuid)) {
                if (multiPart.getPartIndex() == nextPart) {
                    return true;
                }
            }
            return false;
        }
    }

    public final HashMap<String, MultipartPuzzle> puzzles = new HashMap<>();

    /**
     * Hands the item to the processor whole, or, when its envelope is 63000 bytes or more, as
     * numbered multipart items.
     */
    public void split(AbstractItem item, IMultipartSplitProcessor processor) {
        PbComm.Envelope envelope = item.asEnvelope();
        if (envelope.getSerializedSize() < 63000) {
            processor.sendSplitItem(item);
            return;
        }
        // Envelopes of 63000 bytes or more are split into numbered parts sharing one id
        byte[] serialized = envelope.toByteArray();
        String uuid = UUIDUtils.randomUuid();
        // Example: 130000 bytes give 130000 / 63000 + 1 = 3 parts of 63000, 63000 and 4000 bytes,
        // at offsets 0, 63000 and 126000.
        int parts = (serialized.length / 63000) + 1;
        int i = 0;
        while (i < parts) {
            int chunkLength = i + 1 < parts ? 63000 : serialized.length - (i * 63000);
            byte[] chunk = Arrays.copyOfRange(serialized, i * 63000, (i * 63000) + chunkLength);
            PbComm.MultiPart multiPart = PbComm.MultiPart.newBuilder()
                    .setPartIndex(i)
                    .setData(ByteString.copyFrom(chunk, 0, chunk.length))
                    .setPartCount(parts)
                    .setMessageId(uuid)
                    .build();

            // Each part carries the original item's sender and transport method, so it travels the
            // same way the whole item would.
            Jid from = item.getFrom();
            TransportMethod transport = item.getTransportMethod();
            Multipart.MultiPartMessage multiparted = new Multipart.MultiPartMessage(multiPart);
            multiparted.setFrom(from);
            multiparted.setTransportMethod(transport);
            processor.sendSplitItem(multiparted);
            i++;
        }
    }
}
