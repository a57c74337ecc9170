package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import javax.annotation.Nonnull;

// TODO: Merge this two interfaces together.

/**
 * Interface for anything which need to have access to interact with the {@link Roster} instance.
 * This interface is used only for inbound.
 */
public interface RosterPlatformInbound {

    /**
     * Someone need to start monitoring events on {@link Roster}.
     * @param rosterPlatformOutbound A listener which will be notified for every {@link Roster} change.
     */
    @ObjectiveCName("registerOutbound:")
    void registerOutbound(@Nonnull RosterPlatformOutbound rosterPlatformOutbound);

    /**
     * Call this method to request pairing if such pairing isn't present yet.
     * May do nothing very often.
     * @param jid JID which we need to know if we need to pair it.
     */
    @ObjectiveCName("requestPairing:")
    void requestPairing(@Nonnull Jid jid);
}
