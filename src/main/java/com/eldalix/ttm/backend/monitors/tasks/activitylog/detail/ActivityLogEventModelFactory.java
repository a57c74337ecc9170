package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Builds the model class that fits an event's type; null for a type it does not know.
 */
public final class ActivityLogEventModelFactory {

    private ActivityLogEventModelFactory() {
    }

    @Nullable
    public static GeneralActivityLogEventModel create(PbComm.ActivityLogEvent event) {
        switch (ActivityLogEventType.fromPb(event.getEventType())) {
            case AWAKE:
                return new AwakeActivityLogEventModel(event);
            case SLEEPING:
                return new GeneralActivityLogEventModel(event);
            case MANUAL_PHOTO:
            case AWAKE_PHOTO:
            case MOTION_PHOTO:
                return new PhotoActivityLogEventModel(event);
            case MANUAL_VIDEO:
            case AWAKE_VIDEO:
            case MOTION_VIDEO:
                return new VideoActivityLogEventModel(event);
            default:
                return null;
        }
    }
}
