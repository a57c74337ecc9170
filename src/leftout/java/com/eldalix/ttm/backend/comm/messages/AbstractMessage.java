package com.eldalix.ttm.backend.comm.messages;

import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import pb.PbComm;

/**
 * Plain one-way message. Subclasses fill pbMessageBuilder in buildMessage.
 */
public abstract class AbstractMessage<T extends MessageLite> extends AbstractItem<T>
{
    public final PbComm.Message.Builder pbMessageBuilder = PbComm.Message.newBuilder();

    abstract public void buildMessage();

    @Override
    public PbComm.Envelope asEnvelope() {
        // buildMessage runs first so that the case check below sees the content it set.
        buildMessage();
        Preconditions.q(pbMessageBuilder.g().getMessageCase() != PbComm.Message.MessageCase.MESSAGE_NOT_SET, "Message content is not set in Messages class!");

        pbEnvelopeBuilder.m();
        PbComm.Envelope.setMessage(pbEnvelopeBuilder.d, pbMessageBuilder);
        return pbEnvelopeBuilder.g();
    }

    public AbstractMessage() {

    }

    public AbstractMessage(T pb) {
        super(pb);
    }
}
