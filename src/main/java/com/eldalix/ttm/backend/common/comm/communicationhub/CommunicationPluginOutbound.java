package com.eldalix.ttm.backend.common.comm.communicationhub;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Inside of CommunicationPlugin.
 * Outside world calls this interface (plugin is connected to outside world using it).
 */
public interface CommunicationPluginOutbound {

    /**
     * channelName may be null; the plugin adds jid to its remoteJids, then notifies
     * listeners.
     */
    @ObjectiveCName("onEnvelopeReceived:envelope:channelName:")
    void onEnvelopeReceived(@Nonnull Jid jid, @Nonnull PbComm.Envelope envelope, @Nullable ChannelName channelName);

    @ObjectiveCName("onJidAdded:")
    void onJidAdded(@Nonnull Jid jid);

}
