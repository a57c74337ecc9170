package com.eldalix.ttm.backend.common.comm.communicationhub;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Set on each plugin registered in the hub: what the plugin receives goes to the hub's receiving
 * manager, marked with the plugin's transport method.
 */
public class HubPluginListener {

    @Nonnull
    public final CommunicationHub hub;

    public HubPluginListener(@Nonnull CommunicationHub hub) {
        this.hub = hub;
    }

    public void onEnvelopeReceived(@Nonnull CommunicationPlugin plugin, @Nonnull Jid jid, @Nonnull PbComm.Envelope envelope, @Nullable ChannelName channelName) {
        hub.receivingManager.receiveEnvelope(jid, envelope, plugin.transportMethod);
    }
}
