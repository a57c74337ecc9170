/*
 * Keeps the list of a local station's connected sessions and fires hooks as it changes.
 * onFirstSessionAdded runs when the list goes from empty to one, onSessionsChanged after every add
 * or removal, and onLastSessionRemoved when a removal empties it. Access to the list is
 * synchronized on the list itself, while hooks and callbacks run outside that lock on the result
 * of getSessions. AbstractItem events from MonitorComm's bus and video frames are passed to the
 * sessions, and release removes and releases every session.
 */
package com.eldalix.ttm.backend.app.tasks.stations;

import predicates.ActiveSessionPredicate;
import predicates.JidPredicate;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.VideoProcessor;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public abstract class AbstractStation<T extends AbstractConnectedSession> implements ManualRelease, VideoProcessor {

    /**
     * Session count that means an empty list; addSession compares against it to detect the first
     * session.
     */
    public static final int defaultCount = 0;
    private final static Logger logger = TMLog.getLogger(AbstractStation.class, LogLevel.info.level);

    /**
     * List of sessions
     */
    public final ArrayList<T> sessions = new ArrayList<>();

    // References
    public final XmppClient xmppClient;

    public AbstractStation() {

        // Context
        AppSession appSession = AppSession.getInstance();
        appSession.getRoster();
        xmppClient = appSession.xmppClient;

        // Register to buses
        MonitorComm.eventBus.b(this);
    }

    /** Override to attach some event like onFirst attached etc.. */
    public void onFirstSessionAdded() {}

    public void onLastSessionRemoved() {}

    public interface EachStationCallback<T> {
        void accept(T session);
    }

    /**
     * Guava calls this for AbstractItem events on the bus this station is handed to. Each item
     * goes to the roster device of every session whose remote jid sent it, and is dropped when
     * none matches.
     */
    @Subscribe
    private void processForConnectedStationsMessages(AbstractItem abstractItem) {
        forEachSession(s -> {
            if (!s.isFromRemoteJid(abstractItem)) {
                return;
            }
            s.xmppDevice.processAbstractMessageUnderDevice(abstractItem);
        });
    }

    public ImmutableList<T> getSessions() {
        synchronized (sessions) {
            return ImmutableList.o(sessions);
        }
    }

    /** Remove session from list and release it, remove from station */
    public void removeSession(@Nonnull T session) {

        final boolean removed;
        final boolean isLast;
        synchronized (sessions) {
            removed = sessions.remove(session);
            isLast = removed && sessions.size() == 0;
        }

        if (removed) {
            onSessionsChanged(getSessions());
            session.onDetached();
            session.release();
            if (isLast) {
                onLastSessionRemoved();
            }
        } else {
            CrashlyticsLogger.logWithParams(new CrashlyticsException(session.remoteJid + " not in connectedStations!", "station", null));
        }
    }

    /** Override to catch this event. Default implementatin does nothing.
     * It is called each time when sessions change.
     */
    public void onSessionsChanged(List<T> sessions) {
        // Override default implementation to do any action...
    }

    /** Override to catch this event. Default implementatin does nothing. */
    public void onVideoBroadcastingChanged() {

    }

    @ObjectiveCName("findSessionWithJid:")
    public T findSession(@Nonnull Jid jid) {
        return getSessions().stream().filter(new JidPredicate(jid)).findFirst().orElse(null);
    }

    public ImmutableList<T> getActiveSessions() {
        return ImmutableList.p(getSessions().stream().filter(ActiveSessionPredicate.INSTANCE).iterator());
    }

    @Override
    public void processFrame(@Nonnull Object processor, @Nonnull Object frame) {
        // Every session's direct channel gets the same processor and frame, in list order.
        forEachSession(s -> s.directChannel.processFrame(processor, frame));
    }

    public void addSession(@Nonnull T session) {
        // onAttached runs before the session enters the list, so the sessions passed to the hooks
        // below are already attached. Example: adding to an empty list makes isFirst true, so
        // onFirstSessionAdded runs, then onSessionsChanged with a one-element list.
        session.onAttached();

        final boolean isFirst;
        synchronized (sessions) {
            isFirst = sessions.size() == defaultCount;
            sessions.add(session);
        }

        if (isFirst)
            onFirstSessionAdded();

        onSessionsChanged(getSessions());
    }

    public void forEachSession(EachStationCallback<T> callback) {
        // copy to avoid concurrent modifications
        final ListIterator<T> i = getSessions().listIterator();
        while (i.hasNext())
            callback.accept(i.next());
    }

    public void forEachOnlineSession(EachStationCallback<T> callback) {
        this.forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE, callback);
    }

    @Override
    public void release() {

        // Unregister from bus
        MonitorComm.eventBus.c(this);

        // Process
        forEachSession(s -> this.removeSession(s));

        sessions.clear();
    }

    /**
     * Enum constants compare exactly by identity; each session is judged by the state read when
     * its turn comes.
     */
    public final void forEachSessionInState(AbstractConnectedSession.ConnectionState connectionState, EachStationCallback<T> callback) {
        // copy to avoid concurrent modifications
        final ListIterator<T> i = getSessions().listIterator();
        while (i.hasNext()) {
            T session = i.next();
            if (session.connectionState == connectionState)
                callback.accept(session);
        }
    }

}
