/*
 * Turns a list of items into one envelope whose message pack holds each item's own envelope, in
 * list order.
 */
package com.eldalix.ttm.backend.common.comm.messages;

import java.util.List;

import pb.PbComm;

/**
 * Bundles several items into a single envelope.
 */
public class MessagePack extends AbstractItem<PbComm.MessagePack>
{
    private final List<AbstractItem> items;

    public MessagePack(List<AbstractItem> items)
    {
        this.items = items;
    }

    @Override
    public PbComm.Envelope asEnvelope() {
        PbComm.MessagePack.Builder pack = PbComm.MessagePack.newBuilder();
        for (AbstractItem item : items)
        {
            PbComm.Envelope itemEnvelope = item.asEnvelope();
            pack.addEnvelope(itemEnvelope);
        }

        // This is a fresh builder, so fields on this pack's own pbEnvelopeBuilder do not reach the
        // result; an empty list yields an empty pack.
        PbComm.Envelope.Builder builder = PbComm.Envelope.newBuilder();

        builder.setMessagePack(pack);
        PbComm.Envelope envelope = builder.build();

        return envelope;
    }

    public List<AbstractItem> getItems() {
        return items;
    }
}
