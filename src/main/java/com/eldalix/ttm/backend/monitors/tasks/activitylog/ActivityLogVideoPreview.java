/*
 * Pairs a video activity log event model with thumbnail bytes and converts to and from the
 * PbComm.VideoPreview protobuf message.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel;

import javax.annotation.Nonnull;

import pb.PbComm;

public class ActivityLogVideoPreview {
    public VideoActivityLogEventModel event;
    /**
     * Holds the same model as event. toProto reads only event.
     */
    public VideoActivityLogEventModel eventModel;
    public byte[] thumbnail;

    public ActivityLogVideoPreview(@Nonnull VideoActivityLogEventModel manualVideoActivityLogEventModel, @Nonnull byte[] thumbnail) {
        this.event = manualVideoActivityLogEventModel;
        this.eventModel = manualVideoActivityLogEventModel;
        this.thumbnail = thumbnail;
    }

    public static ActivityLogVideoPreview fromProto(PbComm.VideoPreview activityLogVideoPreview) {
        // toByteArray returns a new array, so the preview does not share bytes with the message.
        byte[] thumbnail = activityLogVideoPreview.getThumbnailData().toByteArray();
        return new ActivityLogVideoPreview(new VideoActivityLogEventModel(activityLogVideoPreview.getEvent()), thumbnail);
    }

    /** toProto under the name the baby station calls. */
    public PbComm.VideoPreview toPb() {
        return toProto();
    }

    public PbComm.VideoPreview toProto() {
        PbComm.VideoPreview.Builder newBuilder = PbComm.VideoPreview.newBuilder();
        PbComm.ActivityLogEvent activityLogEvent = this.event.event;
        newBuilder.setEvent(activityLogEvent);
        byte[] thumbnail = this.thumbnail;
        // A null thumbnail leaves the field unset, and copyFrom copies the array into the message.
        if (thumbnail != null) {
            ByteString byteString = ByteString.copyFrom(thumbnail);
            newBuilder.setThumbnailData(byteString);
        }
        return newBuilder.build();
    }
}
