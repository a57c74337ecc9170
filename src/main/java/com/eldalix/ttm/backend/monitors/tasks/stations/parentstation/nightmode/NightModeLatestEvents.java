/*
 * Keeps up to three of the latest supported activity log events for night mode.
 * processActivityLogResponse rebuilds them from a full log response, compares them with the
 * previous list and notifies its listeners only on a change. A repeating one-minute timer runs
 * NightModeAction kind 1 to re-publish them, and NightModeFunctionality starts and stops it.
 * NightModeFunctionality also replaces events directly from update messages.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.common.utils.ArrayDiff;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import pb.PbComm;

public class NightModeLatestEvents implements ManualRelease {
    public static final LogLevel LOG_LEVEL = LogLevel.DEFAULT;
    public static final Logger LOGGER = TMLog.getLogger(NightModeLatestEvents.class, LOG_LEVEL.level);

    public final static long RECENT_EVENTS_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);

    public interface Listener {
        /**
         * Called when the latest events change.
         */
        void onEventsUpdated(List<NightModeEventModel> all, ImmutableList<NightModeEventModel> added,
                             ImmutableList<NightModeEventModel> removed);
    }

    /**
     * Set by NightModeFunctionality.start before the first response. Events that ended at or
     * before it are dropped.
     */
    public long startTimeMillis;
    public final CurrentThreadListener<Listener> listeners = new CurrentThreadListener<>();
    public final SmartTimer refreshTimer = new SmartTimer("nightModeRecentEventsUpdate");
    /**
     * Always replaced as a whole list, never edited, so a reference taken earlier stays unchanged.
     */
    public ImmutableList<NightModeEventModel> events = ImmutableList.of();
    public final NightModeEventModelFactory eventFactory;

    public NightModeLatestEvents(long monitorId) {
        eventFactory = new NightModeEventModelFactory(monitorId);
        // Scheduled as repeating here, but it first runs when start calls refreshTimer.start.
        refreshTimer.schedule(new NightModeAction(this, 1), RECENT_EVENTS_INTERVAL_MILLIS, true);
    }

    public final void processActivityLogResponse(MonitorsRpcResponses.ActivityLogRpcResponse response) {
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("ActivityLogRpcResponse: " + response);
        }

        // Keeps at most three supported events that did not end before night mode started
        List<NightModeEventModel> latest = new ArrayList<>();
        int index = 0;
        // Walks backwards from the last element of the events list.
        for (Iterator iterator = Lists.reverse(response.getSession().getEventsList()).iterator(); iterator.hasNext(); ) {
            PbComm.ActivityLogEvent event = (PbComm.ActivityLogEvent) iterator.next();
            if (NightModeEventModel.Type.fromEventType(event.getEventType()) != NightModeEventModel.Type.UNSUPPORTED) {
                // Freshness depends on position among the kept events: the first is NEW, the
                // second RECENT, the rest OLD. Unsupported events do not advance the index.
                NightModeEventModel.Freshness freshness = index == 0 ? NightModeEventModel.Freshness.NEW
                        : index == 1 ? NightModeEventModel.Freshness.RECENT : NightModeEventModel.Freshness.OLD;
                NightModeEventModel model = eventFactory.create(event, freshness);
                PbComm.ActivityLogEvent modelEvent = model.event;
                // Example: with a start time of 1000 and an event at 900 lasting 50 with a buffer
                // of 40, 990 <= 1000 stops the scan. The loop breaks rather than continues, so
                // events further back are skipped too.
                if (modelEvent.getDuration() + modelEvent.getStart() + model.bufferMillis <= startTimeMillis) {
                    break;
                }
                latest.add(model);
                index++;
            }
            // Runs after each element, supported or not, so the scan stops as soon as three are
            // kept.
            if (latest.size() >= 3) {
                break;
            }
        }

        List<NightModeEventModel> previous = events;
        List<NightModeEventModel> removed = new ArrayList<>();
        List<NightModeEventModel> added = new ArrayList<>();
        // Matches by equality only, so a change of order alone adds and removes nothing and
        // triggers no notification.
        for (NightModeEventModel model : previous) {
            if (!latest.contains(model)) {
                removed.add(model);
            }
        }
        for (NightModeEventModel model : latest) {
            if (!previous.contains(model)) {
                added.add(model);
            }
        }
        ArrayDiff.Result result = new ArrayDiff.Result(latest, added, removed);
        // events takes the new list even when nothing was added or removed.
        events = result.all;
        if (result.added.size() != 0 || result.removed.size() != 0) {
            listeners.notifyListeners(new EventsDiffCallback(result, 1));
        }
    }

    @Override
    public final void release() {
        listeners.release();
        refreshTimer.release();
    }
}
