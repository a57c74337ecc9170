package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;

import java.util.function.Predicate;

/**
 * Kind 0: the session's parent station listens; kind 1: the session is online.
 */
public final class SessionPredicate implements Predicate<BabyToParentSession> {
    public final int kind;

    public SessionPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(BabyToParentSession session) {
        switch (kind) {
            case 0:
                return session.listeningMode;
            default:
                return session.connectionState == AbstractConnectedSession.ConnectionState.ONLINE;
        }
    }
}
