package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A type of 0 reports an added event, and any other value reports an updated one. Both send the
 * same session snapshot, the current session and the model.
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
        if (type == 0) {
            InMonitoringActivityLogFunctionality.Listener listener = (InMonitoringActivityLogFunctionality.Listener) o;
            // The list is copied before reversing so the shared sessions list keeps its stored
            // order. For example, stored [a, b, c] reaches the listener as [c, b, a].
            List<GeneralActivityLogEventModel> sessions = new ArrayList<>(functionality.sessionModel.sessions);
            Collections.reverse(sessions);
            listener.onEventAdded(sessions, functionality.sessionModel.currentSession, model);
        } else {
            InMonitoringActivityLogFunctionality.Listener listener = (InMonitoringActivityLogFunctionality.Listener) o;
            List<GeneralActivityLogEventModel> sessions = new ArrayList<>(functionality.sessionModel.sessions);
            Collections.reverse(sessions);
            listener.onEventUpdated(sessions, functionality.sessionModel.currentSession, model);
        }
    }
}
