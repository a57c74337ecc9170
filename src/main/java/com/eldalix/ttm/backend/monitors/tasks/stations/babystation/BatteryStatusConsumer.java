package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;

import java.util.function.Consumer;

/**
 * The baby station's battery listener hands each station the new battery status.
 */
public final class BatteryStatusConsumer implements Consumer<Jid> {
    public final Object listener;
    public final BatteryStatus status;

    public BatteryStatusConsumer(Object listener, BatteryStatus status) {
        this.listener = listener;
        this.status = status;
    }

    @Override
    public void accept(Jid jid) {
        MonitorComm.sendItem(jid, new CommonMessages.BatteryStatusMessage(status.toProto()));
    }
}
