/*
 * Base for plain messages: subclasses fill pbMessageBuilder in buildMessage, and asEnvelope wraps
 * it into the shared envelope builder. The payload lives in pbMessage, which getPb and setPb use
 * in place of the inherited field.
 */
package com.eldalix.ttm.backend.common.comm.messages;

import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import pb.PbComm;

public abstract class AbstractMessage<T extends MessageLite> extends AbstractItem<T>
{
    public final PbComm.Message.Builder pbMessageBuilder = PbComm.Message.newBuilder();
    /** The payload; subclasses build it or get it from a received envelope. */
    public T pbMessage;

    abstract public void buildMessage();

    @Override
    public PbComm.Envelope asEnvelope() {
        buildMessage();
        // This throws IllegalStateException when buildMessage set none of the Message cases.
        Preconditions.checkState(pbMessageBuilder.build().getMessageCase() != PbComm.Message.MessageCase.MESSAGE_NOT_SET, "Message content is not set in Messages class!");

        pbEnvelopeBuilder.setMessage(pbMessageBuilder);
        return pbEnvelopeBuilder.build();
    }

    public AbstractMessage() {

    }

    public AbstractMessage(T pb) {
        this.pbMessage = pb;
    }

    @Override
    public T getPb() {
        return pbMessage;
    }

    @Override
    public void setPb(T pb) {
        this.pbMessage = pb;
    }
}
