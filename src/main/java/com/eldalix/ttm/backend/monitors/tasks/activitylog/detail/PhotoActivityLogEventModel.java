package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import pb.PbComm;

/**
 * Manual photo events, whose media files use the jpg extension.
 */
public class PhotoActivityLogEventModel extends MediaActivityLogEventModel {
    public PhotoActivityLogEventModel(PbComm.ActivityLogEvent event) {
        super(event);
    }

    @Override
    public String getFileExtension() {
        return "jpg";
    }
}
