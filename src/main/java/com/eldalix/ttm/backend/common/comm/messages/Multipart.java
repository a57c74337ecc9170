/*
 * Wraps an already built MultiPart payload as an envelope item; asEnvelope has no build step and
 * only copies pb into the shared envelope builder.
 */
package com.eldalix.ttm.backend.common.comm.messages;

import pb.PbComm;

public class Multipart {

    public static class MultiPartMessage extends AbstractItem<PbComm.MultiPart> {

        public MultiPartMessage(PbComm.MultiPart pb)
        {
            super(pb);
        }

        @Override
        public PbComm.Envelope asEnvelope() {
            pbEnvelopeBuilder.setMultipart(pb);
            return pbEnvelopeBuilder.build();
        }
    }

}
