package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

import java.util.function.Predicate;

/**
 * Matches sessions that are connected to the given device.
 */
public final class SessionDeviceMatcher implements Predicate<ParentToBabySession> {

    // every type value matches the same way
    public final int type;
    public final XmppDevice device;

    public SessionDeviceMatcher(XmppDevice device, int type) {
        this.type = type;
        this.device = device;
    }

    /**
     * A session matches only when its remote JID equals the device's JID. No other device field is
     * compared, and a null remoteJid throws.
     */
    @Override
    public boolean test(ParentToBabySession session) {
        return session.remoteJid.equals(this.device.jid);
    }
}
