package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

import javax.annotation.Nonnull;

public class StationDevice {

    public final XmppDevice device;
    public final String name;
    public final boolean enabled;

    public StationDevice(@Nonnull XmppDevice device, @Nonnull String name, boolean enabled) {
        // The device is kept itself, so its color and presence are read from it when shown.
        this.device = device;
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Placeholder with no device, an empty name and enabled set to false.
     */
    public StationDevice() {
        this.device = null;
        this.name = "";
        this.enabled = false;
    }

}
