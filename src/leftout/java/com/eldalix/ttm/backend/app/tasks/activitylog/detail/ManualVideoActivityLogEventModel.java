/*
 * Event model for a manual video, whose file extension is always mp4.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog.detail;

import pb.PbComm;

public class ManualVideoActivityLogEventModel extends MediaActivityLogEventModel {
    public ManualVideoActivityLogEventModel(PbComm.ActivityLogEvent event) {
        super(event);
    }

    @Override
    public String getFileExtension() {
        return "mp4";
    }
}
