package com.eldalix.ttm.backend.app.tasks.activitylog.history;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogCloudCode;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import callbacks.CloudCodeCallbackAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Pages through finished activity log sessions. totalCount must be set before the first load,
 * because each request's limit is clamped against it.
 */
public class ActivityLogListFunctionality implements ManualRelease {
    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ActivityLogListFunctionality.class, LOG_LEVEL.level);

    public int rangeEnd = 0;
    public int loadedCount = 0;
    public int totalCount = 0;

    public boolean loading = false;

    /**
     * Entries remain while the loaded count is below the total. While totalCount is still zero,
     * this is false.
     */
    public boolean hasMoreEntries() {
        return loadedCount < totalCount;
    }


    public final WeakMainThreadListener<ActivityLogListListener> listeners = new WeakMainThreadListener<>();

    public interface ActivityLogListListener {
        @ObjectiveCName("onEntriesAppended:sessions:")
        void onEntriesAppended(int skip, @Nonnull ArrayList<ActivityLogFinishedSessionModel> sessions);

        @ObjectiveCName("onEntriesReplaced:")
        void onEntriesReplaced(@Nonnull ArrayList<ActivityLogFinishedSessionModel> sessions);

        @ObjectiveCName("onLoadFailed:exception:")
        void onLoadFailed(int skip, @Nonnull Exception exception);
    }

    /**
     * Only one load may run at a time. The result or failure is reported to listeners along with
     * the requested skip.
     */
    public final void loadEntries(final int skip, final int limit) {
        Preconditions.p(!loading);
        synchronized (this) {
            this.loading = true;
        }

        // never request more entries than remain after the skipped ones
        final int fankyLimit = Math.min(limit, totalCount - skip);

        ActivityLogCloudCode.LoadActivityLogCallback coreCallback = new ActivityLogCloudCode.LoadActivityLogCallback() {

            @Override
            public void onLoaded(ArrayList<ActivityLogFinishedSessionModel> sessions) {
                if (LOG_LEVEL.isVerbose()) {
                    LOGGER.fine("AL load finished...");
                }

                synchronized (ActivityLogListFunctionality.this) {
                    loading = false;
                    // rangeEnd is skip plus the unclamped limit, not skip plus the number of
                    // sessions actually received.
                    rangeEnd = limit + skip;
                }

                // A load from zero restarts the list, so the count is reset and listeners replace
                // their entries instead of appending to them.
                if (skip == 0) {
                    loadedCount = sessions.size();
                    listeners.notifyListeners(mainThreadCallback -> mainThreadCallback.onEntriesReplaced(sessions), false);
                } else {
                    loadedCount += sessions.size();
                    listeners.notifyListeners(mainThreadCallback -> mainThreadCallback.onEntriesAppended(skip, sessions), false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (LOG_LEVEL.isVerbose()) {
                    LOGGER.fine("AL load error...");
                }

                // On failure, loadedCount and rangeEnd keep their previous values, so the same
                // page can be requested again.
                synchronized (ActivityLogListFunctionality.this) {
                    loading = false;
                }
                listeners.notifyListeners(mainThreadCallback -> mainThreadCallback.onLoadFailed(skip, e), false);
            }
        };

        ActivityLogSessionDao sessionDao = ActivityLogCloudCode.sessionDao;
        HashMap<String, Object> params = new HashMap<>();
        // The limit sent is clamped to what remains: with limit 15, totalCount 20 and skip 15, it
        // asks for 5.
        params.put("skip", skip);
        params.put("limit", fankyLimit);
        ParseCloud.callFunction("getCompleteActivityLogEntries", params, new CloudCodeCallbackAdapter(coreCallback), true);
    }

    @Override
    public void release() {
        listeners.release();
    }
}
