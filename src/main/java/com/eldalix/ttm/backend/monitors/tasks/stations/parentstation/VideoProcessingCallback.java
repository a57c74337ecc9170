package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * A merged offline mode step. Type 2 asks an offline mode listener to connect to the XMPP server;
 * types 3 and 4 ask it to reconnect to the station. The listener completes the future.
 */
public final class VideoProcessingCallback implements SafeListener.SafeListenerCallback<ParentStationOfflineModeManager.OfflineModeListener> {

    public final SettableFuture future;

    public final int type;

    public VideoProcessingCallback(SettableFuture future, int type) {
        this.future = future;
        this.type = type;
    }

    @Override
    public final void call(ParentStationOfflineModeManager.OfflineModeListener listener) {
        switch (this.type) {
            case 2:
                listener.onConnectToXmppServer(this.future);
                return;
            case 3:
            case 4:
                listener.onReconnectToStation(this.future);
                return;
        }
    }
}
