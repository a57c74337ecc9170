package com.eldalix.ttm.backend.app.tasks.activitylog.detail;

import pb.PbComm;

/**
 * Manual photo events, whose media files use the jpg extension.
 */
public class ManualPhotoActivityLogEventModel extends MediaActivityLogEventModel {
    public ManualPhotoActivityLogEventModel(PbComm.ActivityLogEvent event) {
        super(event);
    }

    @Override
    public String getFileExtension() {
        return "jpg";
    }
}
