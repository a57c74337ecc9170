/*
 * Callback contract for MultiParentStation observers, covering current-session changes, general
 * updates, changes to the session list and stopped sessions. The ObjectiveCName annotations fix
 * the selector names used when the interface is translated with j2objc. The two-argument
 * onSessionStopped delegates to the three-argument form.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MultiParentStationListener {
    @ObjectiveCName("onCurrentSessionChanged:oldSession:")
    void onCurrentSessionChanged(@Nullable ParentToBabySession oldSession, @Nonnull ParentToBabySession newSession);

    @ObjectiveCName("onUpdated")
    void onUpdated();

    @ObjectiveCName("onSessionsChanged:")
    void onSessionsChanged(@Nonnull ImmutableList<ParentToBabySession> sessions);

    @ObjectiveCName("onSessionStopped:param2:")
    void onSessionStopped(@Nonnull final ParentToBabySession ptBSession, @Nonnull final ParentStationStopReason stopReason, @Nonnull final ImmutableList sessionsCreated);

    /**
     * The session's form: the sessions still held by the station are passed on.
     */
    default void onSessionStopped(@Nonnull final ParentToBabySession ptBSession, @Nonnull final ParentStationStopReason stopReason) {
        // The list is read from the stopped session's station at call time, so it reflects
        // whatever that station holds at that moment.
        onSessionStopped(ptBSession, stopReason, ptBSession.station.getSessions());
    }
}
