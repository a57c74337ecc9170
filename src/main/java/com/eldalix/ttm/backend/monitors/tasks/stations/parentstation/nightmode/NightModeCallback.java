package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError;

/**
 * A merged night mode listener callback. Types 0, 1 and 2 tell a night mode listener the monitor
 * state, the error and the battery status (arg); type 3 re-publishes the latest events (arg, a
 * NightModeLatestEvents) to its listeners, with nothing added or removed.
 */
public final class NightModeCallback implements SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback {

    public final int type;

    public final Object arg;

    public NightModeCallback(int type, Object arg) {
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final void call(Object obj) {
        switch (this.type) {
            case 0:
                ((NightModeFunctionality.Listener) obj).onMonitorStateUpdated((MonitorState) this.arg);
                return;
            case 1:
                ((NightModeFunctionality.Listener) obj).onErrorUpdated((ParentStationError) this.arg);
                return;
            case 2:
                ((NightModeFunctionality.Listener) obj).onBatteryStatusUpdated((BatteryStatus) this.arg);
                return;
            case 3:
                ((NightModeLatestEvents.Listener) obj).onEventsUpdated(((NightModeLatestEvents) this.arg).events, ImmutableList.of(), ImmutableList.of());
                return;
        }
    }
}
