package com.eldalix.ttm.backend.common.tasks.battery;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import javax.annotation.Nonnull;

import pb.PbComm.BatteryStatus.BatteryState;
import notifiers.BatteryStateNotifier;

import static pb.PbComm.BatteryStatus.BatteryState.CHARGING;
import static pb.PbComm.BatteryStatus.BatteryState.DISCHARGING;
import static pb.PbComm.BatteryStatus.BatteryState.FULL;

/**
 * Process-wide singleton. Constructing it registers with the platform, so status changes arrive
 * only through that callback.
 */
public class Battery {
    public static final Battery instance = new Battery();

    public final MulticastListener<BatteryStateListener> listeners = new MulticastListener<>();

    /**
     * Once discharging starts, we will give alert only once.
     * As long as battery is discharging, it will still be false.
     * till it hits full or charging.
     */
    public boolean alertArmed = true;
    public BatteryStatus status = new BatteryStatus(-1, BatteryState.UNKNOWN);
    public final BatteryPlatformInbound platform;

    public Battery() {
        platform = CommonPlatformClasses.getInstance().batteryPlatformInbound;
        platform.startMonitoring(new BatteryPlatformOutbound() {
            @Override
            public void onMeasured(@Nonnull BatteryStatus newStatus) {
                status = newStatus;

                if (status.state == CHARGING || status.state == FULL) {
                    // Alert can be fired again only when status reach DISCHARGING again.
                    // To reset after indicator reached full or CHARGING.
                    alertArmed = true;
                }

                // The low-battery alert fires once per discharge cycle, at 20% or below. It then
                // stays disarmed until a CHARGING or FULL update rearms it.
                if (status.state == DISCHARGING && alertArmed && status.level <= 20) {
                    alertArmed = false;
                    // For the same update, the alert notification is dispatched before the regular
                    // status notification.
                    listeners.dispatch(new BatteryStateNotifier(newStatus, 1));
                }
                listeners.dispatch(new BatteryStateNotifier(status, 0));
            }
        });
    }
}
