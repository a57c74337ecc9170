/*
 * Keeps the list of connected sessions that belong to one station. It subscribes to the global
 * MonitorComm event bus and forwards each AbstractItem to the event bus of every session whose
 * peer sent it. Readers iterate over snapshot copies taken under the list's lock, so callbacks may
 * add or remove sessions while iterating. addSession and removeSession attach, detach and release
 * sessions and fire the first-added, last-removed and changed hooks.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;


import java.util.ArrayList;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public abstract class AbstractStation<T extends AbstractConnectedSession> implements ManualRelease {

    private static final Logger logger = TMLog.getLogger(AbstractStation.class, LogLevel.INFO.level);

    public static final int DEFAULT_STATE = 0;

    public interface EachStationCallback<T> {
        void accept(T session);
    }

    /**
     * Guarded by synchronizing on the list itself in getSessions, addSession and removeSession.
     */
    public final ArrayList<T> sessions = new ArrayList<>();

    public final XmppClient xmppClient;

    public AbstractStation() {
        this.xmppClient = AppSession.getInstance().xmppClient;
        Roster roster = AppSession.getInstance().xmppClient.roster;
        MonitorComm.eventBus.register(this);
    }

    @Nonnull
    public final ImmutableList<T> getSessions() {
        synchronized (sessions) {
            return ImmutableList.copyOf(sessions);
        }
    }
    public abstract ImmutableList<PbComm.SupportedFeaturesType> getSupportedFeatures();

    @ObjectiveCName("findSession:")
    public final T findSession(@Nonnull Jid jid) {
        return (T) getSessions().stream()
                .filter(new JidSessionPredicate(jid))
                .findFirst()
                .orElse(null);
    }

    public final boolean hasSessions() {
        return !getSessions().isEmpty();
    }

    public final void forEachSession(EachStationCallback<T> callback) {
        for (T s : getSessions()) {
            callback.accept(s);
        }
    }

    public final void forEachOnlineSession(EachStationCallback<T> callback) {
        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE, callback);
    }

    public final void forEachSessionInState(AbstractConnectedSession.ConnectionState connectionState, EachStationCallback<T> callback) {
        for (T s : getSessions()) {
            if (s.connectionState == connectionState) {
                callback.accept(s);
            }
        }
    }

    @Subscribe
    private void processForConnectedStationsMessages(AbstractItem msg) {
        forEachSession((session) -> {
            if (session.isFromRemoteJid(msg)) {
                session.getEventBus().post(msg);
            }
        });
    }

    public void onFirstSessionAdded() {
        // Empty implementation.
    }

    public void onLastSessionRemoved() {
        // Empty implementation
    }

    public void onReset() {
        // empty implementation
    }

    public void onSessionsChanged(ImmutableList<T> sessions) { }

    @Override
    public void release() {
        forEachSession(this::removeSession);

        sessions.clear();
        Preconditions.checkState(!MonitorComm.eventBus.subscribers.contains(this), "Do not forget to unregister EventBus!");
    }

    /**
     * onAttached runs before the session is visible in the list. Duplicates are not checked, so
     * adding the same session twice stores it twice.
     */
    public final void addSession(T connectedStation) {
        connectedStation.onAttached();
        boolean firstSessionAdded;
        synchronized (sessions) {
            // The emptiness test and the add share one lock, so among concurrent adders only the
            // one that found the list empty fires onFirstSessionAdded.
            firstSessionAdded = sessions.size() == 0;
            sessions.add(connectedStation);
        }
        if (firstSessionAdded) {
            onFirstSessionAdded();
        }
        onSessionsChanged(getSessions());
    }

    /**
     * Removes one occurrence. The hooks then run outside the lock in this order: onSessionsChanged
     * with the new snapshot, onDetached, release, and last onLastSessionRemoved.
     */
    public void removeSession(T connectedStation) {
        boolean removed;
        boolean lastSessionRemoved;
        synchronized (sessions) {
            removed = sessions.remove(connectedStation);
            lastSessionRemoved = removed && sessions.size() == 0;
        }

        if (removed) {
            onSessionsChanged(getSessions());
            connectedStation.onDetached();
            connectedStation.release();
            if (lastSessionRemoved) {
                onLastSessionRemoved();
            }
        } else {
            // An unknown session is recorded as a non-fatal report instead of throwing, and none
            // of the hooks run.
            CrashlyticsLogger.recordException(new CrashlyticsException(
                    connectedStation.remoteJid + " not in connectedStations!",
                    "station",
                    null));
        }
    }

}
