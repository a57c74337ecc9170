/*
 * Passes an error on to the activity log's error listeners, wrapped in a dispatcher built with
 * code 14 and the exception. It does so only while the callback given at construction is still
 * their current listener, compared by reference. Once another callback replaces it, its errors are
 * dropped.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

public final class ActivityLogErrorForwarder implements ErrorCallback {
    public final InMonitoringActivityLogFunctionality functionality;
    public final ErrorCallback errorCallback;

    public ActivityLogErrorForwarder(InMonitoringActivityLogFunctionality functionality, ErrorCallback errorCallback) {
        this.functionality = functionality;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onError(Exception e) {
        WeakMainThreadListener<ErrorCallback> errorCallbacks = functionality.errorCallbacks;

        // forward only while this callback is still the registered one
        if (errorCallbacks.getCurrentListener() == errorCallback) {
            errorCallbacks.dispatch(new ParentStationCallbackDispatcher(14, e));
        }
    }
}
