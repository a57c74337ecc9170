package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A type of 0 reports an added media event (as an update of the event list), and any other value
 * a deleted one. Both send the same snapshot of the listed events and the model.
 */
public final class ActivityLogListNotifier implements SafeListener.SafeListenerCallback {
    public final int type;
    public final InMonitoringActivityLogFunctionality functionality;
    public final GeneralActivityLogEventModel model;

    public ActivityLogListNotifier(InMonitoringActivityLogFunctionality functionality, GeneralActivityLogEventModel model, int type) {
        this.type = type;
        this.functionality = functionality;
        this.model = model;
    }

    @Override
    public void call(Object o) {
        // A log stopped before this notice ran has no model left and tells nobody.
        if (functionality.sessionModel == null) return;
        if (type == 0) {
            InMonitoringActivityLogFunctionality.Listener listener = (InMonitoringActivityLogFunctionality.Listener) o;
            // The list is copied before reversing so the shared sessions list keeps its stored
            // order. For example, stored [a, b, c] reaches the listener as [c, b, a].
            ArrayList<GeneralActivityLogEventModel> sessions = new ArrayList<>(functionality.sessionModel.eventModels);
            Collections.reverse(sessions);
            listener.onEventUpdated(sessions, functionality.sessionModel.inProgressEvent, model);
        } else {
            InMonitoringActivityLogFunctionality.Listener listener = (InMonitoringActivityLogFunctionality.Listener) o;
            ArrayList<GeneralActivityLogEventModel> sessions = new ArrayList<>(functionality.sessionModel.eventModels);
            Collections.reverse(sessions);
            listener.onEventDeleted(sessions, model);
        }
    }
}
