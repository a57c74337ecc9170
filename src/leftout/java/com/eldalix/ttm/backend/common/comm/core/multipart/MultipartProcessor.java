package com.eldalix.ttm.backend.common.comm.core.multipart;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pb.PbComm;

public class MultipartProcessor {

    public static final Logger logger = TMLog.getLogger(MultipartProcessor.class, Level.INFO);

    public interface IMultipartSplitProcessor {}

    public static class MultipartPuzzle {

        public final String uuid;
        public final ByteArrayOutputStream data;
        public int nextPart = 0;
        public final int startPart;
        public final int total;

        /**
         * Only part 0 or 1 may start a puzzle. A later first part is logged and null is returned,
         * so callers must check for null before storing it.
         */
        public static MultipartPuzzle create(PbComm.MultiPart multiPart) {
            if (multiPart.getPart() > 1) {
                logger.warning("Mulipart packet with wrong starting packet - " + multiPart.getPart());
                return null;
            }
            return new MultipartPuzzle(multiPart);
        }

        public MultipartPuzzle(PbComm.MultiPart multiPart) {
            Preconditions.c(multiPart.getPart() == 0 || multiPart.getPart() == 1, "Has to start with first part, got "+multiPart.getPart());
            data = new ByteArrayOutputStream();
            // nextPart starts at the first part's number, so the addPart call below accepts that
            // same part. For example, a puzzle starting at part 1 next expects part 2.
            startPart = nextPart = multiPart.getPart();
            uuid = multiPart.getUuid();
            total = multiPart.getTotal();
            addPart(multiPart);
        }

        public void addPart(PbComm.MultiPart multiPart) {
            // Parts with another uuid, or out of order, are ignored without a log. nextPart
            // advances only when a part's bytes are appended.
            if (isNextPart(multiPart)) {
                try {
                    data.write(multiPart.getData().C());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                nextPart++;
            }
        }

        public boolean isNextPart(PbComm.MultiPart multiPart) {
            if (multiPart.getUuid().equals(uuid)) {
                if (multiPart.getPart() == nextPart) {
                    return true;
                }
            }
            return false;
        }
    }

    public final HashMap<String, MultipartPuzzle> puzzles = new HashMap<>();
}
