/*
 * Holds one JID and serves as a reusable filter over connected sessions.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import java.util.function.Predicate;

// Matches sessions whose remote JID equals the given one.
public final class JidSessionPredicate implements Predicate<AbstractConnectedSession> {
    public final Jid jid;

    public JidSessionPredicate(final Jid jid) {
        this.jid = jid;
    }

    @Override
    public boolean test(final AbstractConnectedSession session) {
        // equals is called on the session's remoteJid, so a session with a null remoteJid throws
        // instead of failing the test.
        return session.remoteJid.equals(jid);
    }
}
