package com.eldalix.ttm.backend.monitors.utils;

import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession;

import java.util.Comparator;

/**
 * Orders of the parent station's sessions.
 */
public final class Comparators {

    /** Earliest connected session first. */
    public static final Comparator<ParentToBabySession> BY_CONNECTED_TIME =
            Comparator.comparingLong(session -> session.connectedTime);

    /** Order of the sessions on screen: the order they connected in. */
    public static final Comparator<ParentToBabySession> SESSION_ORDER = BY_CONNECTED_TIME;

    private Comparators() {
    }
}
