package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;

import org.json.JSONObject;

import java.net.URL;

/**
 * Answer of "saveActivityLog". Kind 1: target is the ActiveMonitoringSession and item its save
 * request; a failed call is handed to the session's cloud code queue, which retries it, and a
 * successful one is passed to the item's own callback. Kind 2 (the item's own callback): target is
 * the saved DbActivityLogSession, which is marked uploaded on success. Kind 0 (a signed URL's
 * test): target is the URL task's callback, which gets the URL when it is reachable, else a failure.
 */
public final class TestUrlResultCallback implements IParseFunctionCallback, ActivityLogFileUrlTask.TestUrlCallback {
    public final Object target;
    public final int kind;
    public final CloudCodeQueue.Item item;
    public final URL url;

    public TestUrlResultCallback(Object target, int kind, CloudCodeQueue.Item item) {
        this.target = target;
        this.kind = kind;
        this.item = item;
        this.url = null;
    }

    public TestUrlResultCallback(ActivityLogFileUrlTask.Callback target, int kind, URL url) {
        this.target = target;
        this.kind = kind;
        this.item = null;
        this.url = url;
    }

    @Override
    public void onTested(boolean success) {
        ActivityLogFileUrlTask.Callback callback = (ActivityLogFileUrlTask.Callback) target;
        if (success) {
            callback.onSignedUrl(url);
        } else {
            callback.onFailure(new Exception("Signed URL not reachable: " + url));
        }
    }

    @Override
    public void done(JSONObject object, ParseException e) {
        if (kind == 1) {
            ActiveMonitoringSession session = (ActiveMonitoringSession) target;
            if (e != null) {
                ActiveMonitoringSession.LOGGER.warning("saveActivityLog failed, queued again: " + e);
                session.cloudCodeQueue.enqueue(item);
            } else {
                item.callback.done(object, null);
            }
        } else {
            DbActivityLogSession session = (DbActivityLogSession) target;
            if (e == null) {
                session.set(BaseDbActivityLogSession.IS_UPLOADED, true);
                ActivityLogCloudCode.SESSION_DAO.database.persist(session);
            } else {
                ActiveMonitoringSession.LOGGER.warning("saveActivityLog failed: " + e);
            }
        }
    }
}
