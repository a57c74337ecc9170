/*
 * Filters connected sessions down to those whose connection state is ONLINE or OFFLINE; every
 * other state is rejected.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import java.util.function.Predicate;

public final class OnlineOrOfflinePredicate implements Predicate<AbstractConnectedSession> {
    @Override
    public boolean test(final AbstractConnectedSession session) {
        // The field is read once, so both comparisons see the same value.
        final AbstractConnectedSession.ConnectionState connectionState = session.connectionState;
        return connectionState == AbstractConnectedSession.ConnectionState.ONLINE || connectionState == AbstractConnectedSession.ConnectionState.OFFLINE;
    }
}
