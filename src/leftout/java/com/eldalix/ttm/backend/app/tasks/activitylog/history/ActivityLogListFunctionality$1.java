package com.eldalix.ttm.backend.app.tasks.activitylog.history;

import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogCloudCode;

public class ActivityLogListFunctionality$1 implements ActivityLogCloudCode.ActivityLogEntriesCountCallback {
    public final ActivityLogListFunctionality functionality;

    public ActivityLogListFunctionality$1(ActivityLogListFunctionality functionality) {
        this.functionality = functionality;
    }

    @Override
    public void onSuccess(int count) {
        // The total must be stored first, since loadEntries clamps its limit against it.
        functionality.totalCount = count;
        functionality.loadEntries(0, 15);
    }

    @Override
    public void onFailure(Exception e) {
        // A skip of -1 marks a failed count, as no page was requested yet.
        functionality.listeners.notifyListeners(input -> input.onLoadFailed(-1, e), false);
    }
}
