package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;

/**
 * A merged communication provider action. Types 1 and 2 send the RPC request (arg) through the
 * provider; type 3 unregisters the subscriber (arg) from the provider's event bus.
 */
public final class ProviderAction implements OptionalValue.Action<CommunicationProvider> {

    public final int type;

    public final Object arg;

    public ProviderAction(int type, Object arg) {
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final void accept(CommunicationProvider provider) {
        switch (this.type) {
            case 1:
            case 2:
                provider.sendRpcRequest((AbstractRpcRequest) this.arg);
                return;
            case 3:
                provider.getEventBus().unregister(this.arg);
                return;
        }
    }
}
