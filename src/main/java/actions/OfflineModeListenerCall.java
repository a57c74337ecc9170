package actions;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationOfflineModeManager;

/**
 * Tells the offline mode manager's listeners a step of going offline, with the operation that
 * ends it: kind 0 soft offline, kind 1 hard offline (the XMPP connection goes down).
 */
public final class OfflineModeListenerCall implements SafeListener.SafeListenerCallback<ParentStationOfflineModeManager.OfflineModeListener> {
    public final SettableFuture operation;
    public final int kind;

    public OfflineModeListenerCall(SettableFuture operation, int kind) {
        this.operation = operation;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(ParentStationOfflineModeManager.OfflineModeListener listener) {
        switch (kind) {
            case 0:
                listener.onGoSoftOffline(operation);
                break;
            default:
                listener.onGoHardOffline(operation);
                break;
        }
    }
}
