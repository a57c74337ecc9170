/*
 * Pages through completed activity-log sessions held by cloud functions and reports the results to
 * registered listeners. refreshEntries first fetches the total count and stores it, then loads the
 * first page unless a load is already running. loadEntries asks for up to PAGE_SIZE entries from a
 * skip offset and, on reply, advances nextSkip and updates loadedCount. The first page goes to
 * onPageLoaded through ActivityLogListResultNotifier, and later pages go to onEntriesLoaded
 * through ActivityLogListErrorNotifier. Errors go to onLoadError. The loading flag allows only one
 * page request at a time, and totalCount must be known before loadEntries computes a useful limit.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.history;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogCallbackAdapter;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogCloudCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class ActivityLogListFunctionality implements ManualRelease {

    public static final LogLevel LOG_LEVEL = LogLevel.DEFAULT;
    public static final Logger LOGGER = TMLog.getLogger(ActivityLogListFunctionality.class, LOG_LEVEL.level);

    /**
     * Caps the limit of each page request and sets the step by which nextSkip advances.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Offset for the next page, set to skip + PAGE_SIZE after each successful load. For example, a
     * load at skip 15 sets it to 30 even if fewer than 15 entries came back.
     */
    public int nextSkip = 0;
    /**
     * Replaced by the first page's size, then increased by the size of each later page.
     */
    public int loadedCount = 0;
    /**
     * Reset to 0 by refreshEntries and filled when the count reply arrives; it bounds each page's
     * limit.
     */
    public int totalCount = 0;
    public boolean loading = false;

    /** Whether a page request is running (the screens' name for loading). */
    public boolean isLoading() {
        return loading;
    }

    public interface ActivityLogListListener {
        @ObjectiveCName("onPageLoaded:") void onPageLoaded(@Nonnull ArrayList<ActivityLogFinishedSessionModel> activityLogList);
        @ObjectiveCName("onEntriesLoaded:") void onEntriesLoaded(@Nonnull ArrayList activityLogList);
        @ObjectiveCName("onLoadError:error:") void onLoadError(int skip, @Nonnull Exception error);
    }

    public final WeakMainThreadListener<ActivityLogListListener> listeners;

    public ActivityLogListFunctionality() {
        listeners = new WeakMainThreadListener<>();
    }

    public final void loadEntries(final int skip) {
        // Calling this while a load is running throws IllegalStateException. The check and the
        // flag set are separate steps, and only the set is synchronized.
        Preconditions.checkState(!this.loading);
        synchronized (this) { this.loading = true; }

        // For example, with totalCount 20 and skip 15 the limit is min(15, 5) = 5. With totalCount
        // 40 and skip 0 the limit is 15.
        int limit = Math.min(PAGE_SIZE, this.totalCount - skip);
        ActivityLogCloudCode.LoadActivityLogCallback cb = new ActivityLogCloudCode.LoadActivityLogCallback() {
            @Override public final void onSessionsLoaded(ArrayList<ActivityLogFinishedSessionModel> result) {
                if (LOG_LEVEL.isFineEnabled()) { LOGGER.fine("AL load finished..."); }

                synchronized (ActivityLogListFunctionality.this) {
                    loading = false;
                    // The flag is cleared and nextSkip advanced under the lock before listeners
                    // run, so a listener may start the next page right away.
                    nextSkip = skip + PAGE_SIZE;
                }

                // Skip 0 means a fresh list, so the count is replaced and listeners get
                // onPageLoaded. Any other skip appends, so the count grows and listeners get
                // onEntriesLoaded.
                if (skip == 0) {
                    loadedCount = result.size();
                    listeners.notifyListeners(new ActivityLogListResultNotifier(result, 1));
                } else {
                    loadedCount += result.size();
                    listeners.notifyListeners(new ActivityLogListErrorNotifier(skip, result, 0));
                }
            }

            @Override public final void onError(Exception e) {
                if (LOG_LEVEL.isFineEnabled()) { LOGGER.fine("AL load error..."); }

                // Clearing the flag on failure lets the same page be requested again.
                synchronized (ActivityLogListFunctionality.this) { loading = false; }
                // Kind 1 routes the exception to onLoadError along with the skip of the failed
                // page.
                listeners.notifyListeners(new ActivityLogListErrorNotifier(skip, e, 1));
            }
        };
        // reading the field makes sure ActivityLogCloudCode is initialized
        ActivityLogSessionDao dao = ActivityLogCloudCode.sessionDao;
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", skip);
        params.put("limit", limit);
        ParseCloud.callFunction("getCompleteActivityLogEntries", params, new ActivityLogCallbackAdapter(7, cb), true);
    }

    public final void refreshEntries() {
        // The total is cleared first, so a page limit computed before the new count arrives uses 0
        // instead of the old total.
        this.totalCount = 0;

        ActivityLogCloudCode.ActivityLogEntriesCountCallback cb = new ActivityLogCloudCode.ActivityLogEntriesCountCallback() {
            @Override public final void onCountReceived(int entriesCount) {
                // The total is stored before the early return, so a running load leaves the count
                // updated even though no new first page starts.
                totalCount = entriesCount;
                // A page load still running reports to the same listeners; a second may not start.
                if (isLoading()) {
                    return;
                }
                loadEntries(0);
            }
            // A failed count request is reported as a load error at skip 0.
            @Override public final void onError(Exception error) { listeners.notifyListeners(new ActivityLogListResultNotifier(error, 0)); }
        };
        // reading the field makes sure ActivityLogCloudCode is initialized
        ActivityLogSessionDao dao = ActivityLogCloudCode.sessionDao;
        // The count function takes no parameters; its reply is passed as an int to
        // onCountReceived.
        ParseCloud.callFunction("getCompleteActivityLogEntriesCount", null, new ActivityLogCallbackAdapter(8, cb), true);
    }

    @Override public final void release() {
        listeners.release();
    }
}
