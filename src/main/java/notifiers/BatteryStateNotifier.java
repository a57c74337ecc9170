package notifiers;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStateListener;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;

/**
 * Tells the battery's listeners a measured status: kind 0 the status itself, kind 1 the low-battery
 * alert (onChargingStateChanged), sent once a discharge cycle before the status.
 */
public final class BatteryStateNotifier implements MulticastListener.MulticastListenerCallback<BatteryStateListener> {
    public final BatteryStatus status;
    public final int kind;

    public BatteryStateNotifier(BatteryStatus status, int kind) {
        this.status = status;
        this.kind = kind;
    }

    @Override
    public void call(BatteryStateListener listener) {
        switch (kind) {
            case 0:
                listener.onStatusChanged(status);
                break;
            default:
                listener.onChargingStateChanged();
                break;
        }
    }
}
