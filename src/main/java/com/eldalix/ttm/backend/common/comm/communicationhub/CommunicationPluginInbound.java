package com.eldalix.ttm.backend.common.comm.communicationhub;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Outside of CommunicationPlugin.
 * Communication plugin calls methods in this interface.
 */
public interface CommunicationPluginInbound {
    /**
     * Implemented per platform; the plugin asks it for availability and sends envelopes through
     * sendEnvelope().
     */
    boolean isReady();

    @ObjectiveCName("setOutbound:")
    void setOutbound(@Nonnull CommunicationPluginOutbound outbound);

    @ObjectiveCName("sendEnvelope:envelope:channelName:")
    void sendEnvelope(@Nonnull Jid jid, @Nonnull PbComm.Envelope envelope, @Nonnull ChannelName channelName);
}
