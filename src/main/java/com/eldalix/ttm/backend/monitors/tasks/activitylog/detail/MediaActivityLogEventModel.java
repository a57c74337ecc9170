/*
 * Base for event models that carry a media file; each concrete subclass supplies its file
 * extension through getFileExtension.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import pb.PbComm;

public abstract class MediaActivityLogEventModel extends GeneralActivityLogEventModel {

    public MediaActivityLogEventModel(PbComm.ActivityLogEvent event) {
        super(event);
    }

    abstract public String getFileExtension();
}
