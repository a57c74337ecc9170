package com.eldalix.ttm.backend.monitors.tasks.activitylog.history;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Kind 0 means the payload is an Exception for onLoadError. Any other kind means the payload is a
 * session list for onPageLoaded. A payload that doesn't match its kind fails the cast.
 */
public final class ActivityLogListResultNotifier implements SafeListener.SafeListenerCallback {

    public final int kind;
    public final Serializable payload;

    public ActivityLogListResultNotifier(Serializable payload, int kind) { this.kind = kind; this.payload = payload; }

    @Override
    public final void call(Object listener) {
        switch (this.kind) {
            case 0:
                Exception e = (Exception) this.payload;
                ((ActivityLogListFunctionality.ActivityLogListListener) listener).onLoadError(0, e);
                break;

            default:
                ArrayList<ActivityLogFinishedSessionModel> activityLog = (ArrayList<ActivityLogFinishedSessionModel>) this.payload;
                ((ActivityLogListFunctionality.ActivityLogListListener) listener).onPageLoaded(activityLog);
        }
    }
}
