package com.eldalix.ttm.backend.comm;

import com.google.common.eventbus.EventBus;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;

/**
 * A communication endpoint identified by its Jid. It sends messages and remote RPCs and publishes
 * events on its own EventBus.
 */
public interface CommunicationProvider {
    /**
     * @return EventBus of this provider.
     */
    EventBus getEventBus();

    /**
     * Sends specified remote RPC.
     * @param rpcRequest RPC to send.
     */
    @ObjectiveCName("sendRpc:")
    void sendRpc(AbstractRpcRequest rpcRequest);

    /**
     * @return Jid of this provider.
     */
    Jid getJid();

    /**
     * Sends a message.
     * @param abstractMessage Message to send.
     */
    @ObjectiveCName("sendMessage:")
    void sendMessage(AbstractMessage abstractMessage);

}
