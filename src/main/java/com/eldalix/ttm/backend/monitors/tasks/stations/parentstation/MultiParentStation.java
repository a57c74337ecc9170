/*
 * Tracks how the parent station shows its sessions: one current session at a time, or all of them
 * on a dashboard. It also keeps anyMatch, which says whether the roster holds a sender device that
 * passes RosterEntryPredicate. The constructor subscribes to the event bus and the roster, and
 * release undoes both, so each instance must be released. showDashboard and
 * selectSessionFromDashboard check the current mode, refresh every session's video stream and then
 * persist the new mode. Listeners hear when anyMatch flips and when setCurrentSession changes the
 * session.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.utils.MyStreams;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.monitors.utils.Comparators;

import java.util.Optional;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbAppState;

import static pb.PbAppState.ParentStationState.ParentStationDisplayType.DASHBOARD;
import static pb.PbAppState.ParentStationState.ParentStationDisplayType.SINGLE_STATION_VIEW;

/**
 * Keeps track of how the sessions of {@link ParentStation} are displayed.
 * There are 2 possible types of displaying sessions:
 * * one session at a time; in this case {@link #currentSession} is the displayed session
 * * multiple sessions at a time (dashboard)
 */
public class MultiParentStation implements ManualRelease {
    public static final LogLevel LOG_LEVEL = LogLevel.DEFAULT;
    public static final Logger LOGGER = TMLog.getLogger(MultiParentStation.class, LOG_LEVEL.level);

    /**
     * Read from the AppSession singleton when the class is initialised, so its xmpp client must
     * exist before this class is first used.
     */
    public static final Roster roster = AppSession.getInstance().xmppClient.roster;

    @Nonnull
    public PbAppState.ParentStationState.ParentStationDisplayType displayType = SINGLE_STATION_VIEW;

    @Nullable
    public ParentToBabySession currentSession;
    @Weak public final ParentStation parentStation;

    public final MainThreadMulticastListener<MultiParentStationListener> listeners = new MainThreadMulticastListener<>();

    /**
     * Written only by updateAnyMatch, and only when the computed value differs from the stored
     * one.
     */
    public boolean anyMatch = false;
    /**
     * Detached from the roster and set to null in release.
     */
    public RosterChangeHandler rosterListener = new RosterChangeHandler(0, this);

    public MultiParentStation(ParentStation parentStation) {
        this.parentStation = parentStation;

        // Guava's EventBus finds @Subscribe methods whatever their visibility, so the private
        // handler below receives ConnectedParentStationsChangedEvent.
        MonitorComm.eventBus.register(this);
        roster.addListener(rosterListener);

        // Computes the initial flag so it is correct before any roster or event change arrives.
        updateAnyMatch();
    }

    @Subscribe
    private void connectedParentStationsChanged(ParentStation.ConnectedParentStationsChangedEvent event) {
        updateAnyMatch();

        // This reset changes only the field and is not written to the persisted state, unlike
        // setDisplayTypePersisted.
        if (parentStation.getSessions().size() == 0) {
            // if sessions empty, then set displayType back to default
            displayType = SINGLE_STATION_VIEW;
        }
    }

    public final void updateAnyMatch() {
        // While multi-station is disabled, the flag keeps its last value and no listener is
        // notified.
        if (!MonitorsConfiguration.getInstance().multiStationEnabled) {
            return;
        }

        boolean tmpAnyMatch = false;

        // roster entries are only checked while fewer than 4 stations are connected
        if (parentStation.getSessions().size() < 4) {
            // a paired baby station this parent station is not yet connected to
            tmpAnyMatch = roster.getSenderDevices().stream().anyMatch(new RosterEntryPredicate(1, this));
        }

        // Listeners are notified only on a change. For example, false then true notifies once, and
        // a second true returns here without notifying.
        if (tmpAnyMatch != anyMatch) {
            anyMatch = tmpAnyMatch;
        } else {
            return;
        }

        MultiParentStationNotifier notifier = new MultiParentStationNotifier(this, 0);
        listeners.notifyListeners(notifier);
    }

    /**
     * Sets the session that is shown in single station mode.
     */
    @ObjectiveCName("setCurrentSession:")
    public final void setCurrentSession(@Nonnull ParentToBabySession session) {
        // Throws IllegalStateException in dashboard mode, where selectSessionFromDashboard is the
        // entry point.
        Preconditions.checkState(displayType == PbAppState.ParentStationState.ParentStationDisplayType.SINGLE_STATION_VIEW);

        ParentToBabySession oldSession = currentSession;

        // This is a reference comparison, so passing the already current session does nothing: no
        // stream refresh and no notification.
        if (oldSession != session) {
            currentSession = session;

            // Both streams are refreshed after currentSession is reassigned, so each call runs
            // with the new value already in place.
            if (oldSession != null) {
                oldSession.updateVideoStream();
            }

            session.updateVideoStream();

            VideoProcessingTask task = new VideoProcessingTask(oldSession, 1, session);
            listeners.notifyListeners(task);
        }
    }

    /**
     * This returns actively shown session.
     *
     * @return active {@link ParentToBabySession} or null if no session is shown.
     */
    @Nullable
    public final ParentToBabySession getCurrentSession() {
        return currentSession;
    }

    @Nonnull
    public final ImmutableList<ParentToBabySession> getSortedSessions() {
        // Builds a freshly sorted list on each call. The raw cast adapts the collector's result
        // type, and no sessions gives an empty list.
        ImmutableList<ParentToBabySession> stationsInSortedOrder = (ImmutableList) parentStation.getSessions().stream().sorted(Comparators.SESSION_ORDER).collect(MyStreams.toImmutableList());

        // The guard avoids building the log string when this level is disabled.
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("Stations in right order: " + stationsInSortedOrder);
        }

        return stationsInSortedOrder;
    }

    /**
     * Gets first session from sorted (by {@link Comparators#SESSION_ORDER}) list of sessions.
     *
     * @return first ParentToBabySession
     */
    @Nullable
    public final ParentToBabySession getFirstSession() {
        ImmutableList<ParentToBabySession> sortedSessions = getSortedSessions();

        Optional<ParentToBabySession> firstOptional = sortedSessions.stream().findFirst();

        // Returns null when no sessions are connected.
        return firstOptional.orElse(null);
    }

    public final void selectSessionFromDashboard(@Nullable ParentToBabySession session) {
        Preconditions.checkState(displayType == DASHBOARD);

        // A null argument keeps the previous current session and still leaves the dashboard.
        if(session != null) {
            currentSession = session;
        }

        // Every session's stream is refreshed before the display type is switched below.
        for (ParentToBabySession s : getSortedSessions()) {
            s.updateVideoStream();
        }

        setDisplayTypePersisted(SINGLE_STATION_VIEW);
    }

    public final void setDisplayTypePersisted(@Nonnull PbAppState.ParentStationState.ParentStationDisplayType displayType) {
        // The field is updated first. The persisted parent-station state is then rebuilt from the
        // stored app state and saved as a whole new State.
        this.displayType = displayType;
        // save to persisted state
        PersistentAppState persistentAppState = PersistentAppState.getInstance();
        PbAppState.ParentStationState.Builder parentStationBuilder = persistentAppState.state.getParentStation().toBuilder();
        PbAppState.ParentStationState parentStationState = parentStationBuilder.build();
        PbAppState.ParentStationState.setPersonStationDisplayTypeOf(parentStationState, displayType);

        PbAppState.State.Builder stateBuilder = persistentAppState.state.toBuilder();
        stateBuilder.setParentStation2(parentStationBuilder);

        persistentAppState.saveState(stateBuilder.build());
    }

    /**
     * This sets new session and updates its video stream.
     *
     * @param session {@link ParentToBabySession}. Can be null (if no new session)
     */
    public final void updateSessionForDisplayType(@Nullable ParentToBabySession session) {
        // Assigned without a check, so null clears the current session. Unlike setCurrentSession,
        // no listener is notified.
        currentSession = session;

        if (session != null) {
            switch (displayType.ordinal()) {
                case 1:
                    session.updateVideoStream();
                    // fall through
                case 0:
                    session.updateVideoStream();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void release() {
        // Reverses the constructor's registrations, then releases the listener collection.
        MonitorComm.eventBus.unregister(this);
        roster.removeListener(rosterListener);
        rosterListener = null;
        listeners.release();
    }

    public final void showDashboard() {
        // Only allowed from single-station view, and it is the mirror of
        // selectSessionFromDashboard.
        Preconditions.checkState(displayType == SINGLE_STATION_VIEW);

        for (ParentToBabySession session : getSortedSessions()) {
            session.updateVideoStream();
        }

        setDisplayTypePersisted(DASHBOARD);
    }
}
