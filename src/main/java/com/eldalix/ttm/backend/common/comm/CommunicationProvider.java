/*
 * Contract for a messaging endpoint: it exposes an event bus and its own Jid, and it sends plain
 * messages and RPC requests.
 */
package com.eldalix.ttm.backend.common.comm;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;

public interface CommunicationProvider {
    EventBusExtended getEventBus();

    Jid getJid();

    /**
     * The annotation sets the selector name used when this interface is translated by j2objc.
     */
    @ObjectiveCName("sendMessage:")
    void sendMessage(AbstractMessage message);

    @ObjectiveCName("sendRpcRequest:")
    void sendRpcRequest(AbstractRpcRequest rpcRequest);
}
