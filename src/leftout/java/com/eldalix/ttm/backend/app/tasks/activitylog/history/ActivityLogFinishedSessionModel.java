package com.eldalix.ttm.backend.app.tasks.activitylog.history;

import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AbstractActivityLogSessionModel;

import pb.PbComm;

/**
 * A finished session: the session data held by the base model, plus its session id.
 */
public class ActivityLogFinishedSessionModel extends AbstractActivityLogSessionModel {
    public final String sessionId;


    public ActivityLogFinishedSessionModel(String sessionId, PbComm.ActivityLogSession activityLogSession) {
        super(activityLogSession);
        this.sessionId = sessionId;
    }
}
