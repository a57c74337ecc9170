package actions;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationOfflineModeManager;

/**
 * Tells the offline mode manager's listeners that offline mode is starting.
 */
public final class OfflineModeStartCall implements SafeListener.SafeListenerCallback<ParentStationOfflineModeManager.OfflineModeListener> {
    public static final OfflineModeStartCall INSTANCE = new OfflineModeStartCall();

    @Override
    public void call(ParentStationOfflineModeManager.OfflineModeListener listener) {
        listener.onOfflineModeStarting();
    }
}
