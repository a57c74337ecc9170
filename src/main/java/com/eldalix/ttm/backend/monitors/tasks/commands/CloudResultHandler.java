package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;

import org.json.JSONObject;

/**
 * Hands a cloud function's outcome to an error callback: null when it succeeded, else its error.
 * Kind 2 answers getCommands: the item, a GetCommandsCallback, gets the commands that parse. As an
 * action on the command player's communication provider: kind 5 sends the item as a message, kind 6
 * as an RPC request.
 */
public class CloudResultHandler implements IParseFunctionCallback, OptionalValue.Action<CommunicationProvider> {
    public final int kind;
    public final ErrorCallback callback;
    public final Object item;

    public CloudResultHandler(int kind, ErrorCallback callback) {
        this.kind = kind;
        this.callback = callback;
        this.item = null;
    }

    public CloudResultHandler(int kind, Object item) {
        this.kind = kind;
        this.callback = null;
        this.item = item;
    }

    @Override
    public void done(JSONObject object, ParseException e) {
        if (kind == 2) {
            CommandsCloudCode.getCommandsHandler((CommandsCloudCode.GetCommandsCallback) item).done(object, e);
            return;
        }
        // The answer comes on the HTTP client's thread; as a Parse SDK callback, the outcome (the
        // local delete, the screen's toast) runs on the main thread.
        PlatformThreading.runOnMainThread(() -> callback.onError(e));
    }

    @Override
    public void accept(CommunicationProvider provider) {
        switch (kind) {
            case 5:
                provider.sendMessage((AbstractMessage) item);
                return;
            default:
                provider.sendRpcRequest((AbstractRpcRequest) item);
        }
    }
}
