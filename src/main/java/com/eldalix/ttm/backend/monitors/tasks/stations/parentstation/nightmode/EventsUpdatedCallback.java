/*
 * Delivers a change in the latest night mode events to each registered Listener through
 * SafeListener. It keeps the full list and the added and removed parts of the change, but only the
 * full list reaches the listener.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import java.util.List;

public final class EventsUpdatedCallback implements SafeListener.SafeListenerCallback<NightModeFunctionality.Listener> {
    public final List<NightModeEventModel> all;
    public final List<NightModeEventModel> added;
    /**
     * Listener.onEventsUpdated takes a single list, so call passes only all.
     */
    public final List<NightModeEventModel> removed;

    public EventsUpdatedCallback(List<NightModeEventModel> all, ImmutableList<NightModeEventModel> added, ImmutableList<NightModeEventModel> removed) {
        this.all = all;
        this.added = added;
        this.removed = removed;
    }

    @Override
    public final void call(NightModeFunctionality.Listener listener) {
        listener.onEventsUpdated(all);
    }
}
