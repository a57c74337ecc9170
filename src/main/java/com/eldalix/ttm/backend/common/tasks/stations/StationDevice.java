package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceColor;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

import javax.annotation.Nonnull;

public class StationDevice {

    public final DeviceColor color;
    public final String name;
    public final boolean enabled;

    public StationDevice(@Nonnull XmppDevice device, @Nonnull String name, boolean enabled) {
        // The color is read once from the device here, so later reassignments on the device are
        // not reflected.
        this.color = device.color;
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Placeholder with no color, an empty name and enabled set to false.
     */
    public StationDevice() {
        this.color = null;
        this.name = "";
        this.enabled = false;
    }

}
