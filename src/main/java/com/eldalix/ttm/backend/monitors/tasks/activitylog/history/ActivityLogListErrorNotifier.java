/*
 * Delivers a list-load outcome to an ActivityLogListListener. Kind 0 carries a page of sessions to
 * onEntriesLoaded, and any other kind carries an exception to onLoadError together with the skip
 * offset of the failed request.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.history;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import java.io.Serializable;
import java.util.ArrayList;

public final class ActivityLogListErrorNotifier implements SafeListener.SafeListenerCallback {

    public final int kind;
    public final int skip;
    public final Serializable payload;

    public ActivityLogListErrorNotifier(int skip, Serializable payload, int kind) { this.kind = kind; this.skip = skip; this.payload = payload; }

    @Override
    public final void call(Object listener) {
        // The payload must match the kind, a list for 0 and an Exception otherwise, or the cast
        // throws ClassCastException at delivery.
        switch (this.kind) {
            case 0:
                ArrayList<ActivityLogFinishedSessionModel> activityLog = (ArrayList<ActivityLogFinishedSessionModel>) this.payload;
                ((ActivityLogListFunctionality.ActivityLogListListener) listener).onEntriesLoaded(activityLog);
                break;

            default:
                Exception e = (Exception) this.payload;
                ((ActivityLogListFunctionality.ActivityLogListListener) listener).onLoadError(this.skip, e);
        }
    }
}
