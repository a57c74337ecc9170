/*
 * Wraps a completed activity-log session together with the id of its activity log. enableSharing
 * calls a cloud function for a sharing link and caches the returned URL and expiry on this
 * instance. isSharingActive later checks that cached pair against the current clock.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.history;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogCallbackAdapter;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AbstractActivityLogSessionModel;

import java.util.Date;
import java.util.HashMap;

import javax.annotation.Nonnull;

import pb.PbComm;

public class ActivityLogFinishedSessionModel extends AbstractActivityLogSessionModel {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Stays null until a sharing request succeeds; shareExpiry is written alongside it in the same
     * callback.
     */
    public String shareUrl = null;
    public Date shareExpiry = null;

    public final String activityLogId;

    public ActivityLogFinishedSessionModel(String activityLogId, PbComm.ActivityLogSession sessionData) {
        super(sessionData);

        this.activityLogId = activityLogId;
    }

    /**
     * Success is reported as callback.onError(null) after both share fields are stored. A failure
     * passes the exception through, and the cached fields are left unchanged.
     */
    public final void enableSharing(@Nonnull final ErrorCallback callback) {

        ActivityLogCloudCode.ActivityLogSharingCallback cb = new ActivityLogCloudCode.ActivityLogSharingCallback() {
            @Override public final void onSharingLinkReceived(String shareUrl, Date shareExpiry) {
                ActivityLogFinishedSessionModel.this.shareUrl = shareUrl;
                ActivityLogFinishedSessionModel.this.shareExpiry = shareExpiry;

                callback.onError(null);
            }

            @Override public final void onError(Exception e) { callback.onError(e); }
        };
        // reading the field makes sure ActivityLogCloudCode is initialized
        ActivityLogSessionDao dao = ActivityLogCloudCode.sessionDao;
        HashMap<String, Object> params = new HashMap<>();
        params.put("activityLogId", this.activityLogId);
        // The adapter hands the cloud function's reply to cb, which stores the link on this
        // instance or forwards the error.
        ParseCloud.callFunction("enableActivityLogSharing", params, new ActivityLogCallbackAdapter(9, cb), true);
    }

    public final boolean isSharingActive() {
        // Both fields must be set and the expiry must lie in the future. An expiry one millisecond
        // before the current time gives false, as does a URL with a null expiry.
        return this.shareUrl != null && this.shareExpiry != null && this.shareExpiry.getTime() > System.currentTimeMillis();
    }
}
