package com.eldalix.ttm.backend.comm.messages;

import pb.PbComm;

public class Multipart {

    public static class MultiPartMessage extends AbstractItem<PbComm.MultiPart> {

        public MultiPartMessage(PbComm.MultiPart pb)
        {
            super(pb);
        }

        @Override
        public PbComm.Envelope asEnvelope() {
            pbEnvelopeBuilder.m();
            // There is no build step here, so pb must already be set before this call.
            PbComm.Envelope.setMultiPart(pbEnvelopeBuilder.d, pb);
            return pbEnvelopeBuilder.g();
        }
    }

}
